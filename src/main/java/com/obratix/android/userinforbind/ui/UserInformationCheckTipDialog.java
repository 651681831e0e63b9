/*
 * Shows a fixed-size tip dialog whose text is a resource format string filled with the user name,
 * plus two buttons. Each button dismisses the dialog and then reports a code to the optional
 * callback. The setters return the dialog so calls can be chained after `create()`. The name must
 * be set before the dialog is first shown, because `onCreate` formats the text once.
 */
package com.obratix.android.userinforbind.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obratix.android.userinforbind.utils.DensityUtil;
import com.obratix.android.userinforbind.utils.ResourceUtil;

public class UserInformationCheckTipDialog extends Dialog {
    private Context mContext;
    private Button mUseing, mChange;
    private TextView mCheckTip;
    private String userName = "";
    private InformationCheckCallBack clickCallBack;

    public UserInformationCheckTipDialog(Context context) {
        // Applies a dialog theme looked up by resource name through `ResourceUtil`.
        super(context, ResourceUtil.getStyleId(context, "obratix_style_base_customDialog"));
        mContext = context;
    }

    /**
     * Same as the constructor; exists so setters can be chained, e.g.
     * `create(ctx).setUserName(n).setCallBackListener(cb)`.
     */
    public static UserInformationCheckTipDialog create(Context context) {
        return new UserInformationCheckTipDialog(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initClick();
    }

    /**
     * If no callback is set, the buttons only dismiss the dialog.
     */
    public UserInformationCheckTipDialog setCallBackListener(InformationCheckCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
        return this;
    }

    /**
     * Takes effect only if called before the dialog's `onCreate`; later calls leave the shown text
     * unchanged.
     */
    public UserInformationCheckTipDialog setUserName(String userName){
        this.userName = userName;
        return this;
    }

    private void initClick() {
        mUseing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then reports code 2 to the callback.
                dismiss();
                if (clickCallBack != null)
                    clickCallBack.onResult(v, 2);
            }
        });
        mChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then reports code 1 to the callback.
                dismiss();
                if (clickCallBack != null)
                    clickCallBack.onResult(v, 1);
            }
        });
    }

    private void initView() {
        // Fixed 276 by 210 dp size, converted to pixels for the current screen density.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(DensityUtil.dip2px(mContext, 276.0F),
                DensityUtil.dip2px(mContext, 210.0F));
        setContentView(LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId(mContext
                , "obratix_dialog_user_infor_check_tip"), null), layoutParams);
        mUseing = findViewById(ResourceUtil.getId(mContext, "gs_id_user_infor_using"));
        mChange = findViewById(ResourceUtil.getId(mContext, "gs_id_user_infor_change"));
        mCheckTip = findViewById(ResourceUtil.getId(mContext, "gs_id_user_infor_check_tip"));
        String format = mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_bind_check_tip"));
        // Fills the resource format string's placeholder with `userName` as it was at creation
        // time.
        mCheckTip.setText(String.format(format, userName));
    }

    public interface InformationCheckCallBack {
        /**
         * @param v    被点击的按钮
         * @param code 点击返回code
         *             1 点击更换帐号
         *             2 继续使用当前帐号
         */
        void onResult(View v, int code);
    }
}
