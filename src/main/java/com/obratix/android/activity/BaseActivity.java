/*
 * Base screen that other screens extend for shared UI helpers: a title bar with a close action, a
 * link to the agreement screen, and swallowing touches that land outside the window. It also has
 * two background image loaders. Each loader passes the target ImageView as its only AsyncTask
 * parameter and stores it in doInBackground. It fetches the bitmap through ObraTixLoader.authApi
 * off the main thread, then sets the image in onPostExecute on the UI thread. Failures come back
 * as a null bitmap.
 */
package com.obratix.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.obratix.android.ObraTixLoader;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.utils.BSGameSDKR;
import com.obratix.android.utils.BitmapUtils;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ToastUtil;

public class BaseActivity extends FragmentActivity {

    /** Animations */
    public Animation anim_to_left;
    public Animation anim_from_right;

    public final String STATUS_RESET_PWD = "1";//忘记密码，需要重置密码
    public final String STATUS_NO_RESET_PWD = "";//不需要重置密码

    /**
     * A field initializer runs after the superclass constructor, so this holds the activity
     * itself; the anonymous tasks below use it as their Context.
     */
    public Context mContext = this;


    /**
     * Shows the title bar's text and its close control, which runs onClose.
     */
    protected void showTitle(int titleId, View.OnClickListener onClose) {
        ((TextView) findViewById(BSGameSDKR.id.obratix_title_content)).setText(titleId);
        // The close view is forced VISIBLE whatever state the layout gave it.
        View close = findViewById(BSGameSDKR.id.obratix_title_close);
        close.setVisibility(View.VISIBLE);
        close.setOnClickListener(onClose);
    }

    public void showAgreement(){
        startActivity(new Intent(mContext,ObraTixAgreementActivity.class));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 点击了对话框外部时，消费该事件
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Returning true before super.onTouchEvent keeps the framework's
            // close-on-outside-touch handling from ever seeing this down event, so the screen
            // stays open.
            if (isOutOfBounds(this, event)) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 判断点击的坐标是否在要显示的视图之内
     *
     * @param event
     * @return true-超出边界，false-未超出边界
     */
    private boolean isOutOfBounds(Activity context, MotionEvent event) {
        // Event coordinates are relative to the window, so a negative value or one past the decor
        // view's size means the touch is outside it.
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        // The slop widens the window by that many pixels on every side; with slop 16 and a
        // 600-wide decor, x = -10 counts as inside, while x = -20 or x = 620 count as outside.
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = context.getWindow().getDecorView();
        return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop)) || (y > (decorView.getHeight() + slop));
    }

    /**
     * 获取验证码图片，并显示到指定的ImageView上去
     *
     * @param imageView 要显示到的 ImageView
     */
    public void doGetCaptcha(final ImageView imageView) {
        AsyncTask<View, String, Bitmap> captchaTask = new AsyncTask<View, String, Bitmap>() {

            private ImageView mImageView;

            @Override
            protected Bitmap doInBackground(View... params) {
                // Only params[0] is read; it is kept so onPostExecute, on the UI thread, knows
                // which view to fill.
                mImageView = (ImageView) params[0];

                try {
                    return ObraTixLoader.authApi.callGetCaptcha(mContext);
                } catch (ObraTixExceptionCode e) {
                    LogUtils.printExceptionStackTrace(e);

                    // A code of -1 keeps the exception's own message; any other code is mapped to
                    // a text by getErrorMessage.
                    final int errorCode = e.mCode;
                    String errorMsg = e.getMessage();
                    if (e.mCode != -1) {
                        errorMsg = ObraTixExceptionCode.getErrorMessage(errorCode);
                    }

                    // The message is published from the background thread so that onProgressUpdate
                    // can show the toast on the UI thread.
                    publishProgress(getString(BSGameSDKR.string.obratix_load_failed) + errorMsg);
                }

                // Reached only after a failure; onPostExecute then passes this null to
                // BitmapUtils.setImageBitmap.
                return null;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                if (values == null) {
                    return;
                }
                ToastUtil.showCustomToastLong(mContext, values[0]);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                BitmapUtils.setImageBitmap(mImageView, bitmap);
            }
        };

        captchaTask.execute(imageView);
    }

    /**
     * 获取图片，并显示
     *
     * @param imageView
     */
    protected void doGetImage4Url(final ImageView imageView, final String url,
                                  final int defaultPicResId) {
        AsyncTask<View, String, Bitmap> imageTask = new AsyncTask<View, String, Bitmap>() {

            private ImageView mImageView;

            @Override
            protected Bitmap doInBackground(View... params) {
                mImageView = (ImageView) params[0];

                try {
                    // Failures here are only logged and nothing is published, so no toast appears
                    // and the default image below handles the null result.
                    return ObraTixLoader.authApi.callGetBitMap4Url(mContext,
                            url);
                } catch (ObraTixExceptionCode e) {
                    final int errorCode = e.mCode;
                    String errorMsg = e.getMessage();
                    if (e.mCode != -1) {
                        errorMsg = ObraTixExceptionCode.getErrorMessage(errorCode);
                    }

                    LogUtils.printExceptionStackTrace(e);
                }

                return null;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                if (values == null) {
                    return;
                }
                ToastUtil.showCustomToastLong(mContext, values[0]);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // A null bitmap falls back to defaultPicResId; passing 0 leaves the view's current
                // image untouched.
                if (bitmap != null) {
                    BitmapUtils.setImageBitmap(mImageView, bitmap);
                } else {
                    if (defaultPicResId != 0)
                        mImageView.setImageResource(defaultPicResId);
                }

            }
        };

        imageTask.execute(imageView);
    }
}
