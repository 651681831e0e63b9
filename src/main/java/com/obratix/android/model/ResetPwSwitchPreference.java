/*
 * Persists one serialized ResetPwSwitchModel under "reset_pw_switch_info" in the "reset_password"
 * store and answers questions about it. Every access synchronizes on the class, so reads and
 * writes from different instances or threads do not interleave.
 */
package com.obratix.android.model;

import android.content.Context;
import android.text.TextUtils;

import com.obratix.android.utils.SerializeUtils;

public class ResetPwSwitchPreference extends Model {
    public static final String action = "reset_password";

    public ResetPwSwitchPreference(Context c) {
        super(c, action, false);
    }

    public void save(ResetPwSwitchModel resetPwSwitchInfo) {
        synchronized (ResetPwSwitchPreference.class) {
            put("reset_pw_switch_info", SerializeUtils.serialize(resetPwSwitchInfo));
        }
    }

    public ResetPwSwitchModel get() {
        synchronized (ResetPwSwitchPreference.class) {
            String resetPwSwitchInfo = get("reset_pw_switch_info");
            return (ResetPwSwitchModel) SerializeUtils.deSerialization(resetPwSwitchInfo);
        }
    }

    /**
     * Returns true when deserialization yields null, as when nothing is stored; otherwise true
     * only when state is exactly "0".
     */
    public boolean isNative() {
        synchronized (ResetPwSwitchPreference.class) {
            String resetPwSwitchInfo = get("reset_pw_switch_info");
            ResetPwSwitchModel resetPwSwitchModel = (ResetPwSwitchModel) SerializeUtils.deSerialization(resetPwSwitchInfo);
            if (resetPwSwitchModel == null)
                return true;
            else
                return TextUtils.equals("0", resetPwSwitchModel.state);
        }
    }

    /**
     * Returns null when no model is stored, so callers need to check before using the result as a
     * URL.
     */
    public String getUrl() {
        synchronized (ResetPwSwitchPreference.class) {
            String resetPwSwitchInfo = get("reset_pw_switch_info");
            ResetPwSwitchModel resetPwSwitchModel = (ResetPwSwitchModel) SerializeUtils.deSerialization(resetPwSwitchInfo);
            if (resetPwSwitchModel == null)
                return null;
            else
                return resetPwSwitchModel.url;
        }
    }
}
