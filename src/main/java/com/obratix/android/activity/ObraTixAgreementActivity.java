package com.obratix.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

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

        TextView title = (TextView) findViewById(ResourceUtil.getId(this, "obratix_title_content"));
        title.setText(ResourceUtil.getStringId(this, "obratix_agreement_title"));
        View close = findViewById(ResourceUtil.getId(this, "obratix_title_close"));
        close.setVisibility(View.VISIBLE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
