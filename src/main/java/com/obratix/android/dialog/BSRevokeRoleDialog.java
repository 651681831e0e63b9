/*
 * Asks the user to confirm revoking a role for the access key given at construction. The views are
 * looked up in onCreate. The buttons and the dialog's cancel all report to an optional
 * DeleteRoleConfirmListener: confirm passes the stored key, while the cancel button and cancelling
 * the dialog both report onRevokeRoleCancel.
 */
package com.obratix.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obratix.android.utils.BSGameSDKR;

public class BSRevokeRoleDialog extends Dialog implements View.OnClickListener {

    private final boolean showCancelButton;

    private final String accessKey;

    private DeleteRoleConfirmListener confirmListener;

    private TextView tvMessage;

    private Button btnCancel;

    private Button btnConfirm;

    public BSRevokeRoleDialog(final Context context, final boolean showCancelButton, final String accessKey) {
        super(context);
        this.showCancelButton = showCancelButton;
        this.accessKey = accessKey;
    }

    public void setConfirmListener(final DeleteRoleConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * tvMessage is only set in onCreate, so a message set before the dialog is first shown is
     * dropped.
     */
    public void setMessage(String message) {
        if (tvMessage != null) {
            tvMessage.setText(message);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transparent window background leaves only the layout's own drawing visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(BSGameSDKR.layout.layout_delete_role_dialog);

        btnConfirm = findViewById(BSGameSDKR.id.gs_id_under_delete_revoke);
        tvMessage = findViewById(BSGameSDKR.id.gs_id_under_delete_message);
        btnCancel = findViewById(BSGameSDKR.id.gs_id_under_delete_cancel);

        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // Without the cancel button the user can still leave by cancelling the dialog, which
        // reports the same cancel callback.
        if (showCancelButton) {
            btnCancel.setVisibility(View.VISIBLE);
        } else {
            btnCancel.setVisibility(View.GONE);
        }

        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (confirmListener != null) {
                    confirmListener.onRevokeRoleCancel();
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v.equals(btnConfirm)) {
            if (confirmListener != null) {
                confirmListener.onRevokeRoleConfirm(accessKey);
            }
            // dismiss does not fire the OnCancelListener, so each button press reports at most one
            // callback.
            dismiss();
        } else if (v.equals(btnCancel)) {
            if (confirmListener != null) {
                confirmListener.onRevokeRoleCancel();
            }
            dismiss();
        }

    }


    public interface DeleteRoleConfirmListener {

        void onRevokeRoleConfirm(String accessKey);

        void onRevokeRoleCancel();
    }
}
