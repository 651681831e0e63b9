// Stand-in for the MyCard payment SDK's PaymentLog: one debug log line, tagged with the class's
// simple name, made of the given parts.
package tw.com.beltetia.paymentsdk.baseLib;

import android.util.Log;

public final class PaymentLog {

    private PaymentLog() {
    }

    public static void log(Class<?> from, String... parts) {
        StringBuilder message = new StringBuilder();
        for (String part : parts) {
            message.append(part);
        }
        Log.d(from.getSimpleName(), message.toString());
    }
}
