// Stand-in for the push library's log hook (com.gs.android.pushlib): the library writes its log
// lines to the Delegate the app sets (the SDK's GSLogImpl); without one they are dropped.
package com.gs.android.pushlib;

public class GSPushLog {

    public interface Delegate {
        void v(String tag, String message);

        void d(String tag, String message);

        void i(String tag, String message);

        void w(String tag, String message);

        void e(String tag, String message);
    }

    private static volatile Delegate delegate;

    private GSPushLog() {
    }

    public static void setDelegate(Delegate logDelegate) {
        delegate = logDelegate;
    }

    static void i(String tag, String message) {
        Delegate d = delegate;
        if (d != null) {
            d.i(tag, message);
        }
    }

    static void w(String tag, String message) {
        Delegate d = delegate;
        if (d != null) {
            d.w(tag, message);
        }
    }
}
