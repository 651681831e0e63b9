// Stand-in for the MyCard payment SDK's web view client: hides the "Loading..." dialog when a
// page has loaded, and hands a link whose scheme is not http/https (the pay page's return link,
// e.g. paymentsdk://result?result=<JSON>) to Android as an ACTION_VIEW Intent for this app, so it
// reaches WebViewActivity.onNewIntent through the activity's deep-link filter.
package tw.com.beltetia.paymentsdk.https;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import tw.com.beltetia.paymentsdk.baseLib.PaymentLog;

public class PaymentWebViewClient extends WebViewClient {

    private final WebViewActivity activity;

    public PaymentWebViewClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.dismissProgress();
    }

    // The newer WebResourceRequest form calls this one by default.
    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme == null || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(activity.getPackageName());
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            PaymentLog.log(getClass(), "no activity for ", url);
        }
        return true;
    }
}
