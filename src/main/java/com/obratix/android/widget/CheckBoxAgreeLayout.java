/*
 * A horizontal row built in code: a check box carrying the lead-in text, then a separate text view
 * carrying the agreement's name in the title colour. Both constructors run init, so the row is the
 * same whether it is made from code or XML. Callers read the tick through isChecked or the exposed
 * check box, and they attach the link's action with setButtonOnClickListener.
 */
package com.obratix.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obratix.android.userinforbind.utils.ResourceUtil;

/**
 * "我已閱讀並同意" with a check box, followed by the agreement's name as a link. The row builds
 * its own children, so a layout only places it.
 */
public class CheckBoxAgreeLayout extends LinearLayout {

    /**
     * Both texts use this size in sp, so they scale with the user's font setting and match each
     * other.
     */
    private static final int TEXT_SIZE_SP = 14;

    private CheckBox mCheckBox;
    private TextView mAgreementLink;

    public CheckBoxAgreeLayout(Context context) {
        super(context);
        init(context);
    }

    public CheckBoxAgreeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        mCheckBox = new CheckBox(context);
        // The strings and the colour are looked up by resource name at runtime rather than through
        // R fields.
        mCheckBox.setText(ResourceUtil.getStringId(context, "obratix_license_tip_front"));
        mCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
        addView(mCheckBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mAgreementLink = new TextView(context);
        mAgreementLink.setText(ResourceUtil.getStringId(context, "obratix_license_tip_highlight"));
        mAgreementLink.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
        mAgreementLink.setTextColor(getResources().getColor(getResources().getIdentifier(
                "obratix_text_title_color", "color", context.getPackageName())));
        // A taller touch area than the text itself
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        // This is 8 dp in pixels, e.g. 16 px at density 2. No left padding keeps the name right
        // after the check box text.
        mAgreementLink.setPadding(0, padding, padding, padding);
        addView(mAgreementLink, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public CheckBox getmCheckBox() {
        return mCheckBox;
    }

    public boolean isChecked() {
        return mCheckBox.isChecked();
    }

    /** What a tap on the agreement's name does (the check box keeps its own toggle). */
    public void setButtonOnClickListener(View.OnClickListener listener) {
        mAgreementLink.setOnClickListener(listener);
    }
}
