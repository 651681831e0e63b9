// Stand-in for the MyCard payment SDK's close button handler: the user gives up the payment, so
// the screen finishes cancelled with no result.
package tw.com.beltetia.paymentsdk.https;

import android.app.Activity;
import android.view.View;

public class CloseClickListener implements View.OnClickListener {

    private final WebViewActivity activity;

    public CloseClickListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.applyResult(Activity.RESULT_CANCELED, null);
        activity.finish();
    }
}
