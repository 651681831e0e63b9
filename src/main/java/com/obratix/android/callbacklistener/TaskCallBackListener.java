/*
 * Success and failure both receive a Bundle, so the outcome is told by which method runs, not by
 * what the Bundle contains.
 */
package com.obratix.android.callbacklistener;

import android.os.Bundle;

/**
 * Steps of a BaseTask: onStart, then onSuccess or onFailed, then onFinish.
 */
public interface TaskCallBackListener {
    void onStart();

    void onSuccess(Bundle data);

    void onFailed(Bundle data);

    void onFinish();
}
