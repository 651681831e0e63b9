/*
 * Delegate that routes each of GSPushLog's five log levels (verbose, debug, info, warn and error)
 * to the LogUtils method of the same level, passing tag and message through unchanged.
 */
package com.obratix.android.pushauthlib;

import com.obratix.android.utils.LogUtils;
import com.gs.android.pushlib.GSPushLog;

public class GSLogImpl implements GSPushLog.Delegate{
    @Override
    public void v(String tag, String message) {
        LogUtils.v(tag,message);
    }

    @Override
    public void d(String tag, String message) {
        LogUtils.d(tag,message);
    }

    @Override
    public void i(String tag, String message) {
        LogUtils.i(tag,message);
    }

    @Override
    public void w(String tag, String message) {
        LogUtils.w(tag,message);
    }

    @Override
    public void e(String tag, String message) {
        LogUtils.e(tag,message);
    }
}
