/*
 * Shared onCreate for the user-information screens; subclasses call super first and then set their
 * content.
 */
package com.obratix.android.userinforbind.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.obratix.android.api.CollectApi;
import com.obratix.android.model.UserModel;

/**
 * Base of the user-information screens: no title bar, a context, the tracking client for the
 * signed-in account, and the back control's handler (android:onClick="back").
 */
public class GlobalBaseActivity extends Activity {

    protected Context mContext = this;

    /** Reports the screens' SMS and bind results for the stored account. */
    protected CollectApi collectApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is added, which is why subclasses call
        // setContentView only after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Built from the stored account's uid at creation, so a later account change is not
        // reflected on this screen.
        collectApi = new CollectApi(this, new UserModel(this).getUserinfo().uid);
    }

    public void back(View view) {
        finish();
    }
}
