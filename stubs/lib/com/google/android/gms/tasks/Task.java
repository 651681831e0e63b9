// Stand-in for Google Play services' Task: here always complete, either with a result or with
// the exception it failed with.
package com.google.android.gms.tasks;

/**
 * Offers no completion listeners, unlike the library's Task; callers read the result directly.
 */
public final class Task<TResult> {

    private final TResult result;
    private final Exception exception;

    private Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /** Used by the stand-in GoogleSignIn. */
    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    /** Used by the stand-in GoogleSignIn. */
    public static <T> Task<T> forException(Exception exception) {
        return new Task<>(null, exception);
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    /** The result; a failure of type X is thrown as it is, any other as IllegalStateException. */
    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (exception != null) {
            if (exceptionType.isInstance(exception)) {
                throw exceptionType.cast(exception);
            }
            // The library throws RuntimeExecutionException for such a failure, not
            // IllegalStateException.
            throw new IllegalStateException(exception);
        }
        return result;
    }

    public Exception getException() {
        return exception;
    }
}
