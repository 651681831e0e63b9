/*
 * Shows the license agreement screen and sends the user's choice back to the caller as an activity
 * result code. onCreate reads the license type from the intent and passes it to viewInit, which
 * wires the close button and the confirm button. tipStyleHandle styles the agreement tip and turns
 * its highlighted part into a link that runs skipToWebViewAgreement. Confirm records the agreement
 * through Utils.completeAgreeLicense and returns 1202 or 1203 depending on its boolean; close and
 * back both return 1201 through closeAgreement.
 */
package com.obratix.android.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obratix.android.ObraTix;
import com.obratix.android.utils.BSGameSDKR;
import com.obratix.android.utils.Utils;

public class LicenseAgreementActivity extends BaseActivity {
    private View titleLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the SDK singleton nothing is inflated; the activity finishes at once and sets no
        // result.
        if (null == ObraTix.getInstance()) {
            finish();
            return;
        }

        setContentView(BSGameSDKR.layout.obratix_activity_license_agreement);

        Intent intent = this.getIntent();

        // 2214 is used when the caller put no license type in the intent.
        int type_license = intent.getIntExtra("bundle_name_type_to_license", 2214);

        viewInit(type_license);
    }

    /**
     * licenseType is final because the confirm listener captures it.
     */
    public void viewInit(final int licenseType){
        TextView tip = findViewById(BSGameSDKR.id.obratix_license_tip);
        Button btn_confirm = findViewById(BSGameSDKR.id.obratix_license_btn_confirm);


        titleLayout = findViewById(BSGameSDKR.id.obratix_license_titleLayout);
        ImageButton ib_close = findViewById(BSGameSDKR.id.obratix_title_close);
        ImageButton ib_back = findViewById(BSGameSDKR.id.obratix_title_back);

        // Only the close button is offered in the title bar and back is hidden, so the ways out
        // are close, the system back key, or confirm.
        titleLayout.setVisibility(View.VISIBLE);
        ib_close.setVisibility(View.VISIBLE);
        ib_back.setVisibility(View.GONE);

        ib_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAgreement();
            }
        });

        //*********设置协议说明********/
        tipStyleHandle(tip);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boolean from completeAgreeLicense picks the result code: true gives 1202,
                // false gives 1203.
                boolean isLoginNow = Utils.completeAgreeLicense(LicenseAgreementActivity.this.mContext, licenseType);

                LicenseAgreementActivity.this.setResult(isLoginNow ? 1202 : 1203);

                LicenseAgreementActivity.this.finish();
            }
        });
    }

    /**
     * Assumes the tip string starts with tipFront followed directly by tipHighlight. The highlight
     * colour and the click target both cover [front length, front length + highlight length). For
     * example, a 10-character front and a 6-character highlight make characters 10 to 15 the link.
     * If that range runs past the tip's length, setSpan throws.
     */
    public void tipStyleHandle(TextView tip){
        String text_tip = getString(BSGameSDKR.string.obratix_license_tip);
        String tipFront = getString(BSGameSDKR.string.obratix_license_tip_front);
        String tipHighlight = getString(BSGameSDKR.string.obratix_license_tip_highlight);

        SpannableStringBuilder speStr = new SpannableStringBuilder(text_tip);

        speStr.setSpan(new TypefaceSpan("monospace"), 0, text_tip.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // With dip set to true, 14 is measured in density-independent pixels rather than raw
        // pixels.
        speStr.setSpan(new AbsoluteSizeSpan(14,true), 0, text_tip.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        speStr.setSpan(new ForegroundColorSpan(getResources().getColor(BSGameSDKR.color.obratix_text_info_color)), 0,
                text_tip.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        speStr.setSpan(new ForegroundColorSpan(getResources().getColor(BSGameSDKR.color.obratix_text_title_color)),
                tipFront.length(),
                tipFront.length() + tipHighlight.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // This span stops one character short of the end of the text.
        speStr.setSpan(new StyleSpan(Typeface.NORMAL), 0, text_tip.length() - 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        speStr.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(LicenseAgreementActivity.this.mContext.getResources().getColor(BSGameSDKR.color.obratix_text_title_color));
                // The link keeps the title colour and drops the default underline, so it matches
                // the highlight span set above.
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                skipToWebViewAgreement();
            }
        }, tipFront.length(), tipFront.length() + tipHighlight.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tip.setText(speStr);
        tip.setFocusable(true);
        tip.setClickable(true);
        // LinkMovementMethod routes taps to the ClickableSpan; without it the link text would not
        // respond.
        tip.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void skipToWebViewAgreement(){
        // Delegates to showAgreement inherited from BaseActivity.
        showAgreement();
    }

    @Override
    public void onBackPressed() {
        // Back is handled like the close button, so the caller gets 1201 instead of the default
        // canceled result.
        closeAgreement();
    }

    public void closeAgreement(){
        setResult(1201);
        finish();
    }
}
