/*
 * Reads the reset page address saved by ResetPwSwitchPreference and loads it into a WebView with
 * script enabled. An empty address closes the screen at once, before the WebView is touched.
 * Either way the starter receives no result.
 */
package com.obratix.android.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obratix.android.model.ResetPwSwitchPreference;
import com.obratix.android.userinforbind.utils.ResourceUtil;
import com.obratix.android.utils.BSGameSDKR;

/**
 * 网页找回密码: the reset page named by the server's switch, in a WebView. The login screen
 * starts it when the native reset is off; it gives no result.
 */
public class ResetPasswordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "obratix_activity_web"));

        // The title is taken straight from a BSGameSDKR id rather than looked up by name through
        // ResourceUtil.
        showTitle(BSGameSDKR.string.obratix_login_forgetPwd, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The preference is read on every start, so a newer switch value takes effect the next
        // time this screen opens.
        String url = new ResetPwSwitchPreference(this).getUrl();
        // The switch may turn the native reset off without naming a page
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        WebView webView = findViewById(ResourceUtil.getId(this, "obratix_id_web"));
        webView.getSettings().setJavaScriptEnabled(true);
        // The page's own links stay in this WebView instead of opening a browser
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
