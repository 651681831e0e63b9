// Stand-in for the MyCard payment SDK's entry (billing): starts the pay flow (PSDKActivity) for
// request code 9999 on the given activity, which then gets the result under Config.PaySDK_Result.
package tw.com.beltetia.paymentsdk;

import android.app.Activity;
import android.content.Intent;

import tw.com.beltetia.paymentsdk.baseLib.PaymentLog;

public class MyCardSDK {

    private static final int PAY_REQUEST_CODE = 9999;

    private final Activity activity;

    public MyCardSDK(Activity activity) {
        this.activity = activity;
    }

    /** sandbox chooses MyCard's test system; the stand-in has only its own pay page. */
    public void StartPayActivityForResult(boolean sandbox, String authCode) {
        PaymentLog.log(getClass(), "StartPayActivityForResult sandbox=" + sandbox);
        Intent intent = new Intent(activity, PSDKActivity.class);
        intent.putExtra(PSDKActivity.EXTRA_AUTH_CODE, authCode);
        activity.startActivityForResult(intent, PAY_REQUEST_CODE);
    }
}
