// Stand-in for the MyCard payment SDK's chrome client: the stand-in pay page needs nothing from
// it (no dialogs, no new windows), so it keeps WebChromeClient's defaults.
package tw.com.beltetia.paymentsdk.https;

import android.webkit.WebChromeClient;

public class PaymentChromeClient extends WebChromeClient {

    public PaymentChromeClient(WebViewActivity activity) {
    }
}
