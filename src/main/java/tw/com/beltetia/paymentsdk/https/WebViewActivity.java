/*
 * Shows the payment web page in a full-screen WebView under a dark toolbar with a close button,
 * all built in code with no layout resource. onCreate shows a blocking progress dialog, builds the
 * views, configures the WebView, and loads the static URL held by PSDKActivity. The web and chrome
 * clients get this activity, so they can call showProgressDialog, dismissProgress and applyResult.
 * When a new intent reaches the running activity, onNewIntent reads a JSON "result" query
 * parameter, sets RESULT_OK or RESULT_CANCELED with the raw JSON as an extra, and finishes.
 */
package tw.com.beltetia.paymentsdk.https;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.json.JSONObject;

import tw.com.beltetia.paymentsdk.PSDKActivity;
import tw.com.beltetia.paymentsdk.baseLib.Config;
import tw.com.beltetia.paymentsdk.baseLib.DisplayUtil;
import tw.com.beltetia.paymentsdk.baseLib.PaymentLog;

public class WebViewActivity extends Activity {
    /**
     * Always holds the WebView from the latest buildContentView call. initWebPage and onDestroy
     * use whichever one is current.
     */
    WebView webView;
    private ImageView closeImage;
    private ProgressDialog progressDialog;

    /**
     * Assigns closeImage and webView as side effects. It must run before initWebPage and
     * bindCloseListener, which read those fields.
     */
    private View buildContentView() {
        Log.e("WebViewActivity", "buildContentView()");
        LinearLayout parentLayout = buildParentView();
        RelativeLayout toolbarLayout = buildToolbar();

        closeImage = buildImageClose();
        webView = buildWebView();

        toolbarLayout.addView(closeImage);

        parentLayout.addView(toolbarLayout);
        parentLayout.addView(webView);

        return parentLayout;
    }

    private LinearLayout buildParentView() {
        Log.e("WebViewActivity", "buildParentView()");
        LinearLayout parentLayout = new LinearLayout(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        parentLayout.setLayoutParams(params);
        parentLayout.setOrientation(LinearLayout.VERTICAL);
        return parentLayout;
    }

    private RelativeLayout buildToolbar() {
        Log.e("WebViewActivity", "buildToolbar()");
        RelativeLayout toolbar = new RelativeLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Weight 0 keeps the toolbar at its wrapped height. The WebView's weight of 1 then gives
        // it all the remaining vertical space, despite its WRAP_CONTENT height.
        params.weight = 0;
        toolbar.setLayoutParams(params);
        toolbar.setBackgroundColor(Color.parseColor("#111111"));
        return toolbar;
    }

    private ImageView buildImageClose() {
        Log.e("WebViewActivity", "buildImageClose()");
        ImageView imageView = new ImageView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // ALIGN_PARENT_END puts the button on the right in left-to-right layouts and on the left
        // in right-to-left ones.
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        imageView.setLayoutParams(params);
        
        imageView.setBackgroundResource(android.R.drawable.ic_menu_close_clear_cancel);
        int padding = DisplayUtil.dpToPx(this, 14);
        imageView.setPadding(padding, padding, padding, padding);
        return imageView;
    }

    private WebView buildWebView() {
        Log.e("WebViewActivity", "buildWebView()");
        WebView view = new WebView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        view.setLayoutParams(params);
        return view;
    }

    private void bindCloseListener() {
        closeImage.setOnClickListener(new CloseClickListener(this));
    }

    /**
     * Needs the views from buildContentView to exist first. Pages load with no cache, so each open
     * fetches the URL fresh.
     */
    public void initWebPage() {
        Log.e("WebViewActivity", "initWebPage()");
        WebSettings webSettings = webView.getSettings();

        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);

        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Page scripts can reach the MyJavaScript object under the name "jsInterface".
        webView.addJavascriptInterface(new MyJavaScript(), "jsInterface");
        webView.setWebViewClient(new PaymentWebViewClient(this));

        webView.setWebChromeClient(new PaymentChromeClient(this));

        PaymentLog.log(getClass(), "URL = " + PSDKActivity.url);
        webView.loadUrl(PSDKActivity.url);
    }

    /**
     * This only records the result. The caller receives it once the activity finishes.
     */
    public void applyResult(int resultCode, Intent data) {
        WebViewActivity.this.setResult(resultCode, data);
    }

    /**
     * The dialog is created once and reused. It cannot be cancelled by back or by a touch outside,
     * so it stays until dismissProgress runs. The isFinishing check keeps it from being shown on a
     * window that is closing.
     */
    public void showProgressDialog() {
        Log.e("WebViewActivity", "showProgressDialog()");
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        if (!isFinishing() && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissProgress() {
        Log.e("WebViewActivity", "dismissProgress()");
        // Errors from dismiss are ignored, so this can be called at any time, even twice.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("WebViewActivity", "onCreate()");
        showProgressDialog();
        setContentView(buildContentView());

        // Remote debugging of the web content is turned on only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        initWebPage();
        bindCloseListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("WebViewActivity", "onDestroy()");
        dismissProgress();
        // Only the current WebView is destroyed here. One replaced in onNewIntent was already
        // destroyed there.
        webView.destroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("WebViewActivity", "onNewIntent()");
        // The old WebView is kept because buildContentView overwrites the field. The new one is
        // never configured or loaded, since every path below ends in finish().
        WebView oldWebView = webView;
        setContentView(buildContentView());
        oldWebView.destroy();

        if (intent.getData() != null && intent.getData().getQueryParameter("result") != null) {

            String result = intent.getData().getQueryParameter("result");
            PaymentLog.log(getClass(), "result = ", result);

            try {
                JSONObject resultJson = new JSONObject(intent.getData()
                        .getQueryParameter("result"));

                // For example, {"returnCode":"1","payResult":"3"} gives RESULT_OK, and returnCode
                // "1" with payResult "0" gives RESULT_CANCELED. A missing key reads as an empty
                // string, so it is also canceled.
                if (resultJson.optString("returnCode").equals("1")
                        && resultJson.optString("payResult").equals("3")) {
                    applyResult(Activity.RESULT_OK,
                            new Intent().putExtra(Config.PaySDK_Result, result));
                } else {
                    applyResult(Activity.RESULT_CANCELED,
                            new Intent().putExtra(Config.PaySDK_Result, result));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("WebViewActivity", "onPause()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("WebViewActivity", "onResume()");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e("WebViewActivity", "onStart()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("WebViewActivity", "onStop()");
    }
}
