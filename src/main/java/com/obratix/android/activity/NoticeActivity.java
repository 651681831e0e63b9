/*
 * Shows the open-platform notice before login, then hands over to the login flow or reports an
 * error to the waiting caller. Only when the intent extra is "notice", onCreate copies the app
 * configuration into CoreModel's static fields, hides the notice area, shows a progress dialog and
 * runs doGetNotice on ObraTixLoader.httpExecutorService. The fetched Notice sets isOpenLogin and
 * chooses a text body, an image loaded by doGetNoticeImg, or no screen. The button and the back
 * key both run onBackPressed, which either opens the login/registration welcome flow or sends an
 * error through errorCallback and finishing. A failed fetch goes through mHandler straight to the
 * login flow.
 */
package com.obratix.android.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obratix.android.ObraTix;
import com.obratix.android.ObraTixLoader;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.helper.ObraTixHelper;
import com.obratix.android.model.CoreModel;
import com.obratix.android.model.Notice;
import com.obratix.android.utils.BSGameSDKR;
import com.obratix.android.utils.BitmapUtils;
import com.obratix.android.utils.DialogUtil;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ToastUtil;
import com.obratix.android.widget.RoundImageViewByXfermode;

import org.json.JSONObject;

public class NoticeActivity extends BaseActivity {
    private boolean isOpenLogin = true;
    private Context mContext;
    private Bundle mBundle;
    /**
     * Static, so one value is shared by every instance and read by mHandler and onBackPressed;
     * each notice launch overwrites it.
     */
    private static int callingpid;
    private View noticeLayout;
    private TextView title;
    private TextView textContent;
    private RoundImageViewByXfermode imgNotice;
    private Button btnNotice;
    /**
     * Compared with Notice.getOpen_login(): only a value equal to OPEN_LOGIN keeps login open, and
     * any other server value turns it off.
     */
    private final int OPEN_LOGIN = 1;
    private final int NOT_OPEN_LOGIN = 0;
    /**
     * Created on the main thread, so messages posted from the background fetch are handled on the
     * main thread. Any message opens the welcome login flow for callingpid and closes this screen.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            ObraTixHelper help = new ObraTixHelper(NoticeActivity.this);
            help.intentLogReg4Welcome(callingpid, false);
            NoticeActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null == ObraTix.getInstance()) {
            finish();
            return;
        }
        setContentView(BSGameSDKR.layout.obratix_activity_notice);
        mContext = this;
        mBundle = getIntent().getExtras();
        // Without the "notice" extra nothing is fetched, and the screen stays on its empty layout.
        if (null != mBundle && "notice".equals(mBundle.getString("intent"))) {

            try {
                // These CoreModel fields are static, so the values stay in effect for later SDK
                // calls in this process.
                CoreModel.appId = mBundle.getString("appId");
                CoreModel.channel = mBundle.getString("channel");
                CoreModel.serverId = mBundle.getString("serverId");
                CoreModel.merchantId = mBundle.getString("merchantId");
                CoreModel.key = mBundle.getString("key");
                CoreModel.appKey = mBundle.getString("appKey");
                callingpid = mBundle.getInt("CallingPid");
            } catch (Exception e) {
                LogUtils.printExceptionStackTrace(e);
            }

            noticeLayout = findViewById(BSGameSDKR.id.obratix_id_noticeLayout);
            textContent = findViewById(BSGameSDKR.id.obratix_id_notice_content);
            imgNotice = findViewById(BSGameSDKR.id.obratix_id_notice_img);
            btnNotice = findViewById(BSGameSDKR.id.obratix_id_notice_btn);
            title = findViewById(BSGameSDKR.id.obratix_title_content);
            btnNotice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            title.setText(getResources().getString(BSGameSDKR.string.obratix_notice));
            // Kept hidden until the notice arrives, so no empty frame shows behind the progress
            // dialog.
            noticeLayout.setVisibility(View.GONE);

            DialogUtil.showProgress(mContext, null,
                    BSGameSDKR.string.obratix_loading, true,
                    false);

            doGetNotice();
        }
    }

    /*
     * 获取开放平台的公告
     */
    private void doGetNotice() {

        new AsyncTask<Void, String, Notice>() {

            @Override
            protected Notice doInBackground(Void... params) {

                try {

                    Notice result = ObraTixLoader.authApi
                            .callGetNotice(mContext);
                    LogUtils.d("notice", result.toString());
                    return result;

                } catch (ObraTixExceptionCode e) {
                    LogUtils.printExceptionStackTrace(e);

                    int errorCode = e.mCode;
                    String errorMessage = e.getMessage();

                    // A code of -1 keeps the exception's own message; any other code is mapped
                    // through getErrorMessage. The message is only logged.
                    if (e.mCode != -1) {
                        errorMessage = ObraTixExceptionCode
                                .getErrorMessage(errorCode);
                    }
                    LogUtils.d(errorMessage);
                    // A failed fetch skips the notice and goes to the login flow via mHandler. The
                    // null return then leaves onPostExecute with nothing to do but dismiss the
                    // dialog.
                    mHandler.sendMessage(new Message());
                }

                return null;
            }

            @Override
            protected void onProgressUpdate(String... values) {

                if (null == values)
                    return;

                ToastUtil.showCustomToastLong(mContext, values[0]);
            }

            @Override
            protected void onPostExecute(Notice result) {
                DialogUtil.dismissDialog();

                if (null != result) {
                    int hasNotice = result.getHas_notice();

                    // isOpenLogin is set even when there is no notice, because onBackPressed
                    // relies on it.
                    if (result.getOpen_login() == OPEN_LOGIN) {
                        isOpenLogin = true;
                    } else {
                        isOpenLogin = false;
                    }
                    // has_notice 1 with type 1 shows text, and type 2 shows an image. Any other
                    // type leaves the notice area hidden.
                    if (hasNotice == 1) {
                        int type = result.getType();

                        if (type == 1) {
                            String content = result.getContent();
                            textContent.setText(content);
                            noticeLayout.setVisibility(View.VISIBLE);
                            textContent.setVisibility(View.VISIBLE);
                        } else if (type == 2) {
                            String imageurl = result.getImage_url();
                            doGetNoticeImg(imgNotice, imageurl);
                            noticeLayout.setVisibility(View.VISIBLE);
                            imgNotice.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // With no notice the screen leaves at once, which opens login or reports
                        // the closed-login error, depending on isOpenLogin.
                        onBackPressed();
                    }
                }
            }

        }.executeOnExecutor(ObraTixLoader.httpExecutorService);

    }

    /*
     * 加载图片
     */
    private void doGetNoticeImg(View view, final String url) {

        new AsyncTask<View, String, Bitmap>() {
            private ImageView mImageView;

            @Override
            protected Bitmap doInBackground(View... params) {
                // The target view arrives as the task parameter and is cast here, so it must be an
                // ImageView.
                mImageView = (ImageView) params[0];

                try {
                    return ObraTixLoader.authApi.callGetBitMap4Url(mContext,
                            url);

                } catch (ObraTixExceptionCode e) {
                    LogUtils.printExceptionStackTrace(e);
                    int errorCode = e.mCode;
                    String errorMessage = e.getMessage();

                    if (e.mCode != -1) {
                        errorMessage = ObraTixExceptionCode
                                .getErrorMessage(errorCode);
                    }

                    // The failure reaches the user as a toast on the main thread through
                    // onProgressUpdate, prefixed with the load-failed text.
                    publishProgress(getResources().getString(
                            BSGameSDKR.string.obratix_load_failed)
                            + errorMessage);
                }

                return null;
            }

            @Override
            protected void onProgressUpdate(String... values) {

                if (null == values)
                    return;

                ToastUtil.showCustomToastLong(mContext, values[0]);

            }

            @Override
            protected void onPostExecute(Bitmap result) {
                // result is null when the download failed.
                BitmapUtils.setImageBitmap(mImageView ,result);
            }
        }.executeOnExecutor(ObraTixLoader.httpExecutorService, view);
    }


    protected void finishing(final JSONObject data) {
        if (null != data) {
            // A null data skips the write but still wakes the waiter, which then finds no new
            // reply for this pid.
            ObraTixHelper.resultMap.put(callingpid, data.toString());
        }

        // A missing lock makes synchronized throw NullPointerException; the catch absorbs it, so
        // finish still runs.
        Integer lock = ObraTixHelper.lockMap.get(callingpid);

        try {
            synchronized (lock) {
                lock.notifyAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.finish();
    }

    @Override
    protected void onDestroy() {

        if (null != mHandler) {
            // Drops a pending failure message, so a fetch that ends after the screen closes cannot
            // launch the login flow.
            mHandler.removeCallbacksAndMessages(null);
        }

        DialogUtil.dismissDialog();

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // isOpenLogin starts true, so pressing back before the notice has loaded also opens the
        // login flow.
        if (isOpenLogin) {
            try {
                ObraTixHelper help = new ObraTixHelper((Activity) mContext);
                help.intentLogReg4Welcome(callingpid, false);
                this.finish();
            }catch (Throwable e){
                errorCallback(6002,getResources().getString(BSGameSDKR.string.obratix_user_login_cancel));
            }
        } else {
            // When the server has closed login, the caller gets error 91001 and the screen
            // finishes.
            errorCallback(91001, getResources().getString(BSGameSDKR.string.obratix_close_login));
        }
    }


    /**
     * Builds the error reply with result -1, error_code and error_msg, and passes it to finishing.
     */
    private void errorCallback(int errorCode, String errorMessage) {
        JSONObject json = new JSONObject();

        try {
            json.put("result", -1);
            json.put("error_code", errorCode);
            json.put("error_msg", errorMessage);

        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        finishing(json);
    }
}
