/*
 * Push-authorization service that decides at init time whether to show PushAuthActivity. When
 * GSPushHelper reports that authorization should be asked for, it navigates to the activity, and
 * that activity's onDestroy later reports onInitSuccess. Otherwise it reports onInitSuccess at
 * once. isRunning blocks a second check while one is showing.
 */
package com.obratix.android.pushauthlib;

import android.content.Context;

import com.base.router.launcher.Router;
import com.obratix.android.ObraTix;
import com.obratix.android.service.IPushAuthService;

import java.util.concurrent.atomic.AtomicBoolean;

public class PushAuthServiceImpl implements IPushAuthService {
    Context mContext;
    private AtomicBoolean isRunning = new AtomicBoolean(false);

    @Override
    public void init(Context context) {
        mContext = context;
    }

    @Override
    public void checkPopAuthDialog() {
        if (isRunning.get()) {
            return;
        }
        // Left true after the activity is launched, so later checks return immediately; it is
        // reset only on the no-prompt path.
        isRunning.set(true);
        if (GSPushHelper.isNotificationAuth(mContext)) {
            Router.getInstance().build("/pushauthlib/PushAuthActivity").navigation();
        } else {
            isRunning.set(false);
            if (ObraTix.getInstance().mGSCallback != null) {
                ObraTix.getInstance().mGSCallback.onInitSuccess();
            }
        }
    }

    @Override
    public void startPushDefault() {
        GSPushHelper.startPush();
    }
}
