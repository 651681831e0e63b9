/*
 * Sets the agreement layout and a title bar whose close control finishes the screen; the text
 * comes entirely from the layout, so no code here loads or changes it.
 */
package com.obratix.android.activity;

import android.os.Bundle;
import android.view.View;

import com.obratix.android.userinforbind.utils.ResourceUtil;

/**
 * The user agreement's text in a scroll view, under a title bar with a close control. It takes
 * no extras and gives no result.
 */
public class ObraTixAgreementActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "obratix_activity_agreement"));

        showTitle(ResourceUtil.getStringId(this, "obratix_agreement_title"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
