/*
 * Shared base for the login and account tasks: it holds the context, the listener and a Bundle
 * that carries the request inputs and, once doInBackground fills it, the outcome. The listener
 * sees onStart before work begins, then onSuccess or onFailed chosen by the "code" entry, then
 * onFinish. Every listener call is skipped when the listener is null.
 */
package com.obratix.android.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.obratix.android.callbacklistener.TaskCallBackListener;
import com.obratix.android.utils.ToastUtil;

public abstract class BaseTask extends AsyncTask<String, String, Bundle> {
    public static final String CODE = "code";
    public static final int REQUEST_SUCCESS = 1;
    public static final int REQUEST_FAIL = 0;
    protected Context mContext;
    protected TaskCallBackListener mTaskCallBackListener;
    protected Bundle mBundle;

    public BaseTask(Context context, TaskCallBackListener mTaskCallBackListener, Bundle mBundle) {
        this.mContext = context;
        this.mTaskCallBackListener = mTaskCallBackListener;
        this.mBundle = mBundle;
    }

    protected void onPreExecute() {
        if (this.mTaskCallBackListener != null) {
            this.mTaskCallBackListener.onStart();
        }
    }

    protected void onProgressUpdate(String... values) {
        if (values == null) {
            return;
        }
        // Only the first progress value is shown, as a long toast.
        ToastUtil.showCustomToastLong(this.mContext, values[0]);
    }

    protected void onPostExecute(Bundle result) {
        // Bundle.getInt returns 0 for a missing key, so a result with no "code" entry takes the
        // REQUEST_FAIL branch. Any value other than 0 or 1 reaches neither callback but still gets
        // onFinish.
        switch (result.getInt(CODE)) {
            case REQUEST_FAIL:
                if (this.mTaskCallBackListener != null) {
                    this.mTaskCallBackListener.onFailed(result);
                }
                break;
            case REQUEST_SUCCESS:
                if (this.mTaskCallBackListener != null) {
                    this.mTaskCallBackListener.onSuccess(result);
                }
                break;
            default:
                break;
        }
        if (this.mTaskCallBackListener != null) {
            this.mTaskCallBackListener.onFinish();
        }
    }

    /**
     * Marks the shared bundle as failed; this overload also stores the access key, replacing any
     * "access_key" input entry.
     */
    public void setBundleFail(int e_code, String message, String access_key) {
        this.mBundle.putInt(CODE, REQUEST_FAIL);
        this.mBundle.putInt("e_code", e_code);
        this.mBundle.putString("message", message);
        this.mBundle.putString("access_key", access_key);
    }

    public void setBundleFail(int e_code, String message) {
        this.mBundle.putInt(CODE, REQUEST_FAIL);
        this.mBundle.putInt("e_code", e_code);
        this.mBundle.putString("message", message);
    }
}
