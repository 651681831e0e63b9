// Stand-in for the MyCard payment SDK's pay activity (billing): points url at the stand-in
// server's pay page (Java system property "paymentsdk.url", plus "?auth_code=" and the
// URL-encoded auth code), opens it in WebViewActivity, and finishes with that screen's result
// code and its Config.PaySDK_Result extra. Without the property it finishes cancelled at once.
package tw.com.beltetia.paymentsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import tw.com.beltetia.paymentsdk.baseLib.Config;
import tw.com.beltetia.paymentsdk.baseLib.PaymentLog;
import tw.com.beltetia.paymentsdk.https.WebViewActivity;

public class PSDKActivity extends Activity {

    static final String EXTRA_AUTH_CODE = "auth_code";
    private static final String URL_PROPERTY = "paymentsdk.url";
    private static final int WEB_REQUEST_CODE = 1;

    /** The pay page WebViewActivity loads. */
    public static String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return; // the web page is already open; its result comes to onActivityResult
        }
        String base = System.getProperty(URL_PROPERTY);
        if (TextUtils.isEmpty(base)) {
            PaymentLog.log(getClass(), "no pay page: system property " + URL_PROPERTY + " is not set");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        String authCode = getIntent().getStringExtra(EXTRA_AUTH_CODE);
        try {
            url = base + "?auth_code=" + URLEncoder.encode(authCode == null ? "" : authCode, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        startActivityForResult(new Intent(this, WebViewActivity.class), WEB_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != WEB_REQUEST_CODE) {
            return;
        }
        Intent result = null;
        if (data != null && data.hasExtra(Config.PaySDK_Result)) {
            result = new Intent().putExtra(Config.PaySDK_Result, data.getStringExtra(Config.PaySDK_Result));
        }
        setResult(resultCode, result);
        finish();
    }
}
