/*
 * Loads the Apple sign-in address from resources into a WebView whose client sends every
 * navigation through handleRedirect. Navigation to an address that starts with the configured
 * redirect URI is stopped and turned into the activity result. All other pages load normally.
 * Every way out ends through cancel or the RESULT_OK path, so the starter always gets a result.
 */
package com.obratix.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obratix.android.userinforbind.utils.ResourceUtil;

/**
 * Apple sign-in in a WebView. Apple's page sends the browser to the redirect address with the
 * authorization "code" and the "id_token" (in the query or the fragment); this screen catches
 * that address and returns both as String extras with RESULT_OK. Close, back, or a redirect
 * without a code give RESULT_CANCELED.
 */
public class AppleLoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "obratix_activity_web"));

        showTitle(ResourceUtil.getStringId(this, "obratix_apple_login"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        WebView webView = findViewById(ResourceUtil.getId(this, "obratix_id_web"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new RedirectClient());
        webView.loadUrl(getString(ResourceUtil.getStringId(this, "obratix_apple_login_url")));
    }

    /**
     * Handles the page's return when url is the redirect address: the result is set and the
     * screen finishes. Any other address returns false and loads as usual.
     */
    public boolean handleRedirect(String url) {
        String redirect = getString(ResourceUtil.getStringId(this, "obratix_apple_redirect_uri"));
        // This is a prefix match, so the redirect with any query or fragment attached still
        // counts; returning false lets the WebView load the address itself.
        if (url == null || !url.startsWith(redirect)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        // response_mode=fragment puts the answer after '#', query mode after '?'
        Uri fragment = Uri.parse("?" + (uri.getEncodedFragment() == null ? "" : uri.getEncodedFragment()));
        String code = param(uri, fragment, "code");
        if (TextUtils.isEmpty(code)) {
            // Apple's error return (e.g. user_cancelled_authorize)
            cancel();
            // Returning true keeps the WebView from loading the redirect page itself.
            return true;
        }
        Intent data = new Intent();
        data.putExtra("code", code);
        // id_token is not checked, so this extra can be null when only a code came back.
        data.putExtra("id_token", param(uri, fragment, "id_token"));
        setResult(RESULT_OK, data);
        finish();
        return true;
    }

    private static String param(Uri uri, Uri fragment, String name) {
        String value = uri.getQueryParameter(name);
        // The query wins; the fragment is read only when the query value is missing or empty.
        return TextUtils.isEmpty(value) ? fragment.getQueryParameter(name) : value;
    }

    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    /** Watches every address the page goes to for the redirect. */
    class RedirectClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleRedirect(url);
        }
    }
}
