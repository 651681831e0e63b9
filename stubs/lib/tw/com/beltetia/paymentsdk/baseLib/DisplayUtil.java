// Stand-in for the MyCard payment SDK's DisplayUtil: dp to pixels for the screen it runs on.
package tw.com.beltetia.paymentsdk.baseLib;

import android.content.Context;

public final class DisplayUtil {

    private DisplayUtil() {
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
