/*
 * Revokes a user account for a given access key without using the BaseTask bundle protocol.
 * revertUser shows a progress dialog, runs the API call on ObraTixLoader.httpExecutorService and
 * toasts the outcome. Errors are toasted from the background thread and yield a null result, while
 * a returned entity is toasted in onPostExecute with either the success string or its own message.
 * The dialog is always dismissed and the callback always notified, whatever the outcome.
 */
package com.obratix.android.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.obratix.android.ObraTixLoader;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.model.RevertUserEntity;
import com.obratix.android.utils.BSGameSDKR;
import com.obratix.android.utils.DialogUtil;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ToastUtil;

import java.io.IOException;

import org.apache.http.HttpException;

public class RevertTask {

    private static final String TAG = "RevertTask";

    public interface RevertCallBack {
        public void onFinish();
    }

    public void revertUser(final Context context, final String accessKey, final RevertCallBack callBack) {
        // 显示加载框并在后台撤销账号
        DialogUtil.showProgress(context, null, BSGameSDKR.string.obratix_loading, true, false);

        // Runs on httpExecutorService through executeOnExecutor instead of AsyncTask's default
        // executor.
        new AsyncTask<Void, String, RevertUserEntity>() {

            @Override
            protected RevertUserEntity doInBackground(Void... params) {
                try {
                    RevertUserEntity userEntity = ObraTixLoader.authApi.callRevertUser(context, accessKey);

                    LogUtils.d(TAG, userEntity.toString());

                    return userEntity;
                } catch (ObraTixExceptionCode e) {
                    LogUtils.printExceptionStackTrace(e);
                    int errorCode = e.mCode;
                    String errorMsg = e.getMessage();

                    String errorString;
                    if (e.mCode == -1) {
                        errorString = errorMsg;
                    } else {
                        errorString = ObraTixExceptionCode.getErrorMessage(errorCode);
                    }

                    LogUtils.e(TAG, errorString);
                    showResultToast(context, errorString);
                } catch (HttpException e) {
                    e.printStackTrace();
                    String errorString = context.getResources().getString(BSGameSDKR.string.obratix_please_check_net);
                    showResultToast(context, errorString);
                } catch (IOException e) {
                    e.printStackTrace();
                    String errorString = context.getResources().getString(BSGameSDKR.string.obratix_please_check_net);
                    showResultToast(context, errorString);
                }

                // Every exception path ends here, so onPostExecute receives null and shows no
                // second toast.
                return null;
            }

            @Override
            protected void onPostExecute(RevertUserEntity result) {
                DialogUtil.dismissDialog();
                if (result != null) {
                    if (result.isSuccess()) {
                        showResultToast(context, context.getString(BSGameSDKR.string.obratix_revoke_account_success));
                    } else {
                        showResultToast(context, result.getMessage());
                    }
                }
                // onFinish is called on success, server refusal and exception alike, after the
                // dialog has been dismissed.
                if (callBack != null) {
                    callBack.onFinish();
                }
            }

        }.executeOnExecutor(ObraTixLoader.httpExecutorService, new Void[] {});
    }

    /**
     * Posts to the main looper because it is called from doInBackground, which runs off the UI
     * thread; calls made from onPostExecute are simply deferred to a later message.
     */
    private void showResultToast(final Context context, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showCustomToast(context, message);
            }
        });
    }

}
