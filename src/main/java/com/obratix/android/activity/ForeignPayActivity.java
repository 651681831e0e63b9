/*
 * Runs one MyCard payment for a calling process and reports the outcome back by pid. onCreate
 * reads the pay request from the intent extras into fields and into the static CoreModel settings.
 * It then stops if the stored login's uid differs from the request's uid. Otherwise the flow is
 * checkLogin, then doPaySubmit, then addPayOrderForMycard, then doChannelPayForMycard, and the pay
 * callback ends in onSuccess or onFailure. Every exit that calls finishing() first writes a result
 * string into ObraTixHelper.resultMap under callingpid, and finishing() then calls notifyAll on
 * the lock stored under the same key in ObraTixHelper.lockMap.
 */
package com.obratix.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.obratix.android.ObraTix;
import com.obratix.android.ObraTixLoader;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.api.CollectApi;
import com.obratix.android.helper.ObraTixHelper;
import com.obratix.android.helper.PayHelper;
import com.obratix.android.helper.PayRequest;
import com.obratix.android.model.CoreModel;
import com.obratix.android.model.TouristUserModel;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.UserModel;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.pay.interfaces.IFgoGamePay;
import com.obratix.android.pay.interfaces.IOrderPayCallBack;
import com.obratix.android.pay.model.MyCardOrder;
import com.obratix.android.utils.BSGameSDKR;
import com.obratix.android.utils.DialogUtil;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ToastUtil;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity with a hidden layout that drives the payment; the only visible UI is the progress
 * dialog, toasts and the login prompt.
 */
public class ForeignPayActivity extends Activity {
    private static final String TAG = "ForeignPayActivity";

    /**
     * Stays "" unless the Google order step fills it from the server reply; it is passed to
     * collectApi.pay on both success and failure.
     */
    private String recharge_order_no = "";// 订单号，google pay 支付的唯一订单
    /**
     * Set from the server's order number once an order is created, so it is null in reports for
     * failures that happen earlier.
     */
    private String bs_trade_no; // 资源平台订单号
    /**
     * Taken from the request and echoed back in the success result string.
     */
    private String out_trade_no;// 钱包订单号
    /**
     * String form of payRequest.money; it keeps "0" if reading the extras throws first.
     */
    private String total_fee = "0";// 支付金额
    private String username = "";// 角色名
    private String role = "";// 角色id
    private String game_money = "0"; // 游戏币数额
    private String subject = ""; // 游戏商品名
    private String merchant_id = ""; // 游戏项目id
    private String server_id = ""; // 游戏服务器id
    private String app_id = ""; // 游戏id
    private String uid = "";// 游戏用户id
    private String ver = ""; // 版本
    private String ver_code = ""; // 版本号
    private String channel_id = ""; // sdk_appid，渠道id
    private String platform = ""; // 平台
    private String type = ""; // 支付类型
    /**
     * Filled in doPaySubmit: it starts as the request uid and is replaced by the stored account's
     * uid when that uid is non-zero.
     */
    private String mid = ""; // 平台用户id
    /**
     * Access token of whichever stored account (full or tourist) is logged in, sent with the order
     * request.
     */
    private String access_key = "";// 游戏用户key
    private String currency = ""; // 货币代码

    /**
     * Parcelable request from the extras and the source of most of the order fields below.
     */
    private PayRequest payRequest;
    /**
     * Kept so the same extras can be forwarded unchanged to the tourist payment flow.
     */
    private Bundle bundle;
    /**
     * Key into both ObraTixHelper.resultMap and lockMap; Bundle.getInt yields 0 if the extra is
     * absent.
     */
    private int callingpid;
    /**
     * Built in onCreate from the request fields and used by onSuccess and onFailure to report the
     * payment outcome.
     */
    private CollectApi collectApi;
    private Activity mContext;

    /**
     * Created by reflection in doPaySubmit, used for orderPay and activity results, and set to
     * null by finishing().
     */
    private IFgoGamePay fgoGamePay; // 海外sdk支付

    private LinearLayout foreignLayout; // 隐藏布局

    /**
     * Created with the activity on the main thread, so runnables posted from doInBackground run on
     * the UI thread.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an SDK instance the activity closes at once, without writing a result or
        // notifying the lock.
        if (ObraTix.getInstance() == null) {
            finish();
            return;
        }
        setContentView(BSGameSDKR.layout.obratix_activity_foreign_pay);

        foreignLayout = findViewById(BSGameSDKR.id.obratix_foreign_layout);
        // The layout stays hidden; the user sees only the progress dialog shown below.
        foreignLayout.setVisibility(View.GONE);
        bundle = getIntent().getExtras();
        callingpid = bundle.getInt("CallingPid");
        LogUtils.d("callingpid:" + callingpid);
        // The dialog stays up until the order request returns or a failure path dismisses it.
        DialogUtil.showProgress(this, null, BSGameSDKR.string.obratix_loading, true, false);

        mContext = this;
        // 读取调用方传入的支付参数
        try {
            // These are static fields shared across the process; platform and type are read back
            // from CoreModel a few lines below.
            CoreModel.appId = bundle.getString("appId");
            CoreModel.channel = bundle.getString("channel");
            CoreModel.serverId = bundle.getString("serverId");
            CoreModel.merchantId = bundle.getString("merchantId");
            CoreModel.key = bundle.getString("key");
            CoreModel.appKey = bundle.getString("appKey");
            // Clears any result already stored for this pid, so the only entry left for the
            // waiting side is the one this run writes.
            ObraTixHelper.resultMap.remove(callingpid);
            payRequest = bundle.getParcelable("request");
            out_trade_no = payRequest.out_trade_no;
            server_id = bundle.getString("serverId");
            merchant_id = bundle.getString("merchantId");
            app_id = bundle.getString("appId");
            uid = String.valueOf(payRequest.uid);
            ver = payRequest.version;
            channel_id = bundle.getString("channel");
            platform = CoreModel.platform;
            type = CoreModel.type;
            total_fee = String.valueOf(payRequest.money);
            username = payRequest.username;
            role = payRequest.role;
            game_money = String.valueOf(payRequest.game_money);
            subject = payRequest.item_name;
            currency = payRequest.currency;

            // Any exception in this block is only logged; fields not yet reached keep their
            // defaults and execution continues to the uid check.
            collectApi = new CollectApi(this, server_id, merchant_id, app_id, uid, type, ver, channel_id, platform);
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }

        // 判断当前 app内启动 的用户id，与 游戏启动登录 的用户id是否一致
        boolean isTouristLogined = ObraTixLoader.utils.checkIsTouristLogined(mContext);
        // Stays empty when no stored user exists or its uid is zero, and then the uid check below
        // is skipped.
        String localUid = "";
        if (isTouristLogined) {
            TouristUserModel model = new TouristUserModel(mContext);
            TouristUserParceable userinfo = model.getTouristUserinfo();
            if (userinfo != null && userinfo.uid != 0) {
                localUid = String.valueOf(userinfo.uid);
            }
        } else {
            UserModel model = new UserModel(mContext);
            UserParcelable userinfo = model.getUserinfo();
            if (userinfo != null && !"0".equals(userinfo.uid)) {
                localUid = userinfo.uid;
            }
        }

        // For example, a stored uid of "123" against a request uid of 456 fails here: a toast is
        // shown and onFailure reports error 7005 and finishes. An empty localUid always passes.
        if (!TextUtils.isEmpty(localUid) && !TextUtils.equals(localUid, String.valueOf(payRequest.uid))) {
            String msg = "訂單失敗，請清除背景程式及遊戲緩存後，重啟遊戲重試。";
            ToastUtil.showCustomToast(this, msg);
            DialogUtil.dismissDialog();
            onFailure(msg, 7005, "pay uid is different to localUid", -9999, "");
            return;
        }

        checkLogin();
    }

    /**
     * 判断是否有账号登录
     */
    private void checkLogin() {
        // The prompt below is shown only when neither a full account nor a tourist account is
        // logged in.
        if (!ObraTixLoader.utils.checkIsLogined(this) && !ObraTixLoader.utils.checkIsTouristLogined(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(BSGameSDKR.drawable.obratix_icon_info);
            builder.setTitle(BSGameSDKR.string.obratix_prompt);
            builder.setMessage(BSGameSDKR.string.obratix_pay_login_first);
            // Not cancelable, so the OK button is the only way out and it always writes a result.
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String error_msg = getResources().getString(BSGameSDKR.string.obratix_user_not_login_or_login_timeout);
                    // Writes the not-logged-in result with code 3001; this path makes no
                    // collectApi.pay report before finishing.
                    ObraTixHelper.resultMap.put(callingpid, "{result:-1,error_code:3001,error_msg:" + error_msg + "}");
                    finishing();
                }
            });
            builder.show();

        } else {
            // Reached when at least one kind of login exists.
            doPaySubmit();
        }
    }

    /**
     * 检查用户是否登录开始支付订单操作
     */
    private void doPaySubmit() {
        boolean isLogined = ObraTixLoader.utils.checkIsLogined(this);
        boolean isTouristLogined = ObraTixLoader.utils.checkIsTouristLogined(this);
        // A full account login takes precedence; the tourist branch is checked only when there is
        // no full login.
        if (isLogined) {
            mid = String.valueOf(payRequest.uid);
            UserModel model = new UserModel(this);
            UserParcelable userinfo = model.getUserinfo();
            if (userinfo != null && !TextUtils.equals("0", userinfo.uid)) {
                mid = String.valueOf(userinfo.uid);
            }
            access_key = userinfo.access_token;
        } else if (isTouristLogined) {
            mid = String.valueOf(payRequest.uid);
            TouristUserModel model = new TouristUserModel(this);
            TouristUserParceable userinfo = model.getTouristUserinfo();
            if (userinfo != null && userinfo.uid != 0) {
                mid = String.valueOf(userinfo.uid);
            }
            access_key = userinfo.access_token;
        }

        try {
            // The pay implementation is loaded by class name through a constructor taking
            // (Activity, String). Any Throwable, such as a missing class, a missing constructor or
            // a failed cast, dismisses the dialog and reports error 7006 through onFailure.
            Class<?> MPayClass = Class.forName("com.obratix.android.pay.impl.MPay");
            Constructor<?> MPayConstructor = MPayClass.getConstructor(Activity.class, String.class);
            fgoGamePay = (IFgoGamePay) MPayConstructor.newInstance(this, payRequest.uid);
        } catch (Throwable e) {
            LogUtils.printThrowableStackTrace(e);
            e.printStackTrace();
            DialogUtil.dismissDialog();
            onFailure("MPay_load_error", 7006, "MPay_load_error", -9999, e.getMessage());
            return;
        }

        // The MyCard order path is the one started from here.
        addPayOrderForMycard();
    }

    /**
     * 向游戏服务器发起Mycard订单创建请求
     */
    private void addPayOrderForMycard() {
        // doInBackground runs on ObraTixLoader.httpExecutorService. On an ObraTixExceptionCode it
        // posts the result handling to mHandler and returns null, so onPostExecute then only
        // dismisses the dialog.
        AsyncTask<String, String, MyCardOrder> task = new AsyncTask<String, String, MyCardOrder>() {
            String error = "";
            int errorCode = 0;
            // 当token失效，重新获取游客登录token标志位
            boolean resTourist;

            @Override
            protected MyCardOrder doInBackground(String... params) {
                try {
                    return ObraTixLoader.authApi.buildOrderMyCard(
                            ForeignPayActivity.this,
                            uid,
                            mid,
                            access_key,
                            username,
                            role,
                            app_id,
                            server_id,
                            channel_id,
                            merchant_id,
                            total_fee,
                            game_money,
                            out_trade_no,
                            subject,
                            payRequest.item_desc,
                            payRequest.extension_info,
                            currency);
                } catch (ObraTixExceptionCode e) {
                    int code = e.mCode;
                    DialogUtil.dismissDialog();
                    LogUtils.printExceptionStackTrace(e);
                    errorCode = e.mCode;
                    error = "{result:-1,error_code:" + e.mCode + ",error_msg:" + e.getMessage() + "}";
                    // A tourist whose pay is refused (tourist recharge closed): the same
                    // bundle is handed to the tourist payment flow and this activity uses finish()
                    // rather than finishing(). No result is written and the lock is not notified
                    // here.
                    if (code == ObraTixExceptionCode.E_TOURIST_RECHARGE_CLOSED) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!resTourist) {
                                    // 游客登录access_token获取方式标志位
                                    new CollectApi(ForeignPayActivity.this).check("1", "1", "0",
                                            "doPaySubmit", "resTourist");
                                }
                                PayHelper.intentTourist4Payment(ForeignPayActivity.this, bundle);
                                finish();
                            }
                        });
                        return null;
                    }
                    // Any other error code is reported as a generic server error (2001). The
                    // result is written and finishing() is called before the toast, and the toast
                    // appends the raw code, for example the order-failed text followed by 500.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (resTourist) {
                                // 游客登录access_token获取方式标志位
                                new CollectApi(ForeignPayActivity.this).check("1", "0", "1",
                                        "doPaySubmit", "resTourist");
                            }
                            String message = getResources().getString(BSGameSDKR.string.obratix_server_return_error);
                            String resultInfo = "{result:-1,error_code:2001,error_msg:" + message + "}";
                            ObraTixHelper.resultMap.put(callingpid, resultInfo);
                            finishing();

                            ToastUtil.showCustomToast(ForeignPayActivity.this, getString(BSGameSDKR.string.obratix_order_failed) + errorCode);
                        }
                    });
                    return null;
                }
            }

            @Override
            protected void onPostExecute(MyCardOrder myCardOrder) {
                DialogUtil.dismissDialog();

                // A null order means doInBackground already posted its own failure handling.
                if (myCardOrder != null) {
                    LogUtils.e(TAG, "onPostExecute: arg0-->" + myCardOrder.getOrder_no());
                    LogUtils.e(TAG, "onPostExecute: arg1-->" + (myCardOrder.getAuth_code() != null ? "***" : "null"));

                    // Recorded before paying so both onSuccess and onFailure can report it.
                    bs_trade_no = myCardOrder.getOrder_no();

                    doChannelPayForMycard(myCardOrder, ForeignPayActivity.this);
                }
            }
        };
        // The string argument is not read by doInBackground.
        task.executeOnExecutor(ObraTixLoader.httpExecutorService, "");
    }

    /**
     * 向游戏服务器发起google订单创建请求
     */
    private void addPayOrderForGoogle() {
        // Same pattern as the MyCard task, but the server returns a string array for a Google
        // order instead of a MyCard order.
        AsyncTask<String, String, String[]> task = new AsyncTask<String, String, String[]>() {
            String error = "";
            int errorCode = 0;
            // 当token失效，重新获取游客登录token标志位
            boolean resTourist;

            @Override
            protected String[] doInBackground(String... params) {
                try {
                    return ObraTixLoader.authApi.buildOrderForeign(
                            ForeignPayActivity.this,
                            uid,
                            mid,
                            access_key,
                            username,
                            role,
                            app_id,
                            server_id,
                            channel_id,
                            merchant_id,
                            total_fee,
                            game_money,
                            out_trade_no,
                            subject,
                            payRequest.item_desc,
                            payRequest.extension_info,
                            "google"
                    );
                } catch (ObraTixExceptionCode e) {
                    int code = e.mCode;
                    DialogUtil.dismissDialog();
                    LogUtils.printExceptionStackTrace(e);
                    errorCode = e.mCode;
                    error = "{result:-1,error_code:" + e.mCode + ",error_msg:" + e.getMessage() + "}";
                    // Same tourist hand-over as the MyCard path. The request bundle is passed
                    // on unchanged and no result is written.
                    if (code == ObraTixExceptionCode.E_TOURIST_RECHARGE_CLOSED) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!resTourist) {
                                    // 游客登录access_token获取方式标志位
                                    new CollectApi(ForeignPayActivity.this).check("1", "1", "0",
                                            "doPaySubmit", "resTourist");
                                }
                                PayHelper.intentTourist4Payment(ForeignPayActivity.this, bundle);
                                finish();
                            }
                        });
                        return null;
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (resTourist) {
                                // 游客登录access_token获取方式标志位
                                new CollectApi(ForeignPayActivity.this).check("1", "0", "1",
                                        "doPaySubmit", "resTourist");
                            }
                            String message = getResources().getString(BSGameSDKR.string.obratix_server_return_error);
                            String resultInfo = "{result:-1,error_code:2001,error_msg:" + message + "}";
                            ObraTixHelper.resultMap.put(callingpid, resultInfo);
                            finishing();

                            ToastUtil.showCustomToast(ForeignPayActivity.this, getString(BSGameSDKR.string.obratix_order_failed) + errorCode);
                        }
                    });
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String[] strings) {
                DialogUtil.dismissDialog();

                // In this array, [0] is the platform trade number, [1] the product id and [2] the
                // recharge order number, and [3] and [4] are passed through to the pay call.
                if (strings != null && strings.length >= 2) {
                    LogUtils.e(TAG, "bs_trade_no: arg0-->" + strings[0]);
                    LogUtils.e(TAG, "product_id: arg1-->" + strings[1]);
                    LogUtils.e(TAG, "recharge_order_no: arg2-->" + strings[2]);
                    LogUtils.e(TAG, "obfuscatedAccountId: arg3-->" + strings[3]);
                    LogUtils.e(TAG, "obfuscatedProfileId: arg4-->" + strings[4]);

                    bs_trade_no = strings[0];
                    String product_id = strings[1];
                    recharge_order_no = strings[2];


                    // The pay implementation reads this list by position, so this order must stay
                    // as labelled.
                    List<String> paramList = new ArrayList<>();
                    paramList.add(recharge_order_no);       // 0: 订单号
                    paramList.add(product_id);              // 1: 商品id
                    paramList.add(mid);                     // 2: uid
                    paramList.add(total_fee);               // 3: 金额
                    paramList.add(strings[3]);              // 4: obfuscatedAccountId
                    paramList.add(strings[4]);              // 5: obfuscatedProfileId

                    doChannelPayForGoogle(paramList);
                }

            }
        };
        task.executeOnExecutor(ObraTixLoader.httpExecutorService, "");
    }

    /**
     * 直接调用MyCard渠道支付
     */
    private void doChannelPayForMycard(MyCardOrder order, Activity activity) {

        // Positional list read by orderPay: uid, auth code, order number, then FacTradeSeq, all
        // taken from the server's order.
        List<String> paramList = new ArrayList<>();
        paramList.add(order.getUid());      // 0: uid
        paramList.add(order.getAuth_code());// 1: auth_code
        paramList.add(order.getOrder_no()); // 2: order_no
        paramList.add(order.getFacTradeSeq());// 3: FacTradeSeq


        fgoGamePay.orderPay(paramList, new IOrderPayCallBack() {
            @Override
            public void onCallBack(List<String> paramList, int result, int originResultCode, String originResultMessage, int sdkResultCode, String sdkResultMessage) {
                // A result of 0 means success and 1 means cancelled, and every other value is a
                // failure. On failure, a non-empty callback list puts its first entry in place of
                // originResultMessage; for example, ["card declined"] is reported as "card
                // declined".
                if (result == 0) {
                    LogUtils.e(TAG, "onCallBack: 支付完成");
                    onSuccess(originResultCode, originResultMessage, sdkResultCode, sdkResultMessage);

                } else if (result == 1) {
                    LogUtils.e(TAG, "onCallBack: 支付取消");
                    onFailure(getString(BSGameSDKR.string.obratix_user_pay_cancel), originResultCode, originResultMessage, sdkResultCode, sdkResultMessage);
                } else {
                    // 支付失败，优先上报回调数据中的信息
                    String payFailedText = getString(BSGameSDKR.string.obratix_pay_failed);
                    String msg = originResultMessage;
                    if (paramList != null && paramList.size() > 0) {
                        msg = paramList.get(0);
                    }
                    LogUtils.e(TAG, "onCallBack: " + payFailedText);
                    onFailure(payFailedText, originResultCode, msg, sdkResultCode, sdkResultMessage);
                }

            }
        });
    }

    /**
     * 直接调用渠道支付
     */
    private void doChannelPayForGoogle(List<String> paramList) {

        fgoGamePay.orderPay(paramList, new IOrderPayCallBack() {
            @Override
            public void onCallBack(List<String> paramList, int result, int originResultCode, String originResultMessage, int sdkResultCode, String sdkResultMessage) {
                // Results 3, 4 and 7 go through showLocalToast, which delays the failure. Results
                // 2, 5 and 6 and any unlisted value call onFailure at once with the pay-failed
                // text.
                if (result == 0) {
                    LogUtils.e(TAG, "onCallBack: 支付完成");
                    onSuccess(originResultCode, originResultMessage, sdkResultCode, sdkResultMessage);

                } else if (result == 1) {
                    LogUtils.e(TAG, "onCallBack: 支付取消");
                    onFailure(getString(BSGameSDKR.string.obratix_user_pay_cancel), originResultCode, originResultMessage, sdkResultCode, sdkResultMessage);

                } else if (result == 2) {
                    LogUtils.e(TAG, "onCallBack: 支付失敗");
                    onFailure(getString(BSGameSDKR.string.obratix_pay_failed), originResultCode, originResultMessage, sdkResultCode, sdkResultMessage);

                } else if (result == 3) {
                    LogUtils.e(TAG, "onCallBack: 支付失敗，不支持google pay");
                    showLocalToast(BSGameSDKR.string.obratix_google_pay_service_error,
                            BSGameSDKR.string.obratix_pay_failed, originResultCode, originResultMessage, sdkResultCode, sdkResultMessage);

                } else if (result == 4) {
                    LogUtils.e(TAG, "onCallBack: 支付失敗，此商品已擁有");
                    showLocalToast(BSGameSDKR.string.obratix_google_pay_please_try_again,
                            BSGameSDKR.string.obratix_pay_failed, originResultCode, originResultMessage, sdkResultCode, sdkResultMessage);

                } else if (result == 5) {
                    LogUtils.e(TAG, "onCallBack: 支付失敗，json解析發生錯誤");
                    onFailure(getString(BSGameSDKR.string.obratix_pay_failed), originResultCode, originResultMessage, sdkResultCode, sdkResultMessage);

                } else if (result == 6) {
                    LogUtils.e(TAG, "onCallBack: 支付失敗，发货失敗");
                    onFailure(getString(BSGameSDKR.string.obratix_pay_failed), originResultCode, originResultMessage, sdkResultCode, sdkResultMessage);

                } else if (result == 7) {
                    LogUtils.e(TAG, "onCallBack: 支付失敗，谷歌商店啟動失敗");
                    showLocalToast(BSGameSDKR.string.obratix_open_google_pay_store,
                            BSGameSDKR.string.obratix_pay_failed, originResultCode, originResultMessage, sdkResultCode, sdkResultMessage);

                } else {
                    LogUtils.e(TAG, "onCallBack: 支付失敗");
                    onFailure(getString(BSGameSDKR.string.obratix_pay_failed), originResultCode, originResultMessage, sdkResultCode, sdkResultMessage);

                }

            }
        });
    }

    /**
     * 显示错误信息，并延时回调失败
     */
    private void showLocalToast(int errorStrId,
                                final int tipsStrId,
                                final int originResultCode,
                                final String originResultMessage,
                                final int sdkResultCode,
                                final String sdkResultMessage) {

        // The toast is shown now, and onFailure runs 2000 ms later on the main looper, so the
        // message appears before finishing() closes the activity, whatever thread the callback
        // came on.
        ToastUtil.showCustomToast(mContext, errorStrId);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                onFailure(getString(tipsStrId), originResultCode, originResultMessage, sdkResultCode, sdkResultMessage);
            }
        }, 2000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are forwarded to the pay implementation, which launched its own screens
        // from this activity.
        fgoGamePay.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * 支付回调成功
     */
    public boolean onSuccess(int originResultCode, String originResultMessage, int sdkResultCode, String sdkResultMessage) {
        // Plain brace string, not quoted JSON; for example, out_trade_no A1 and bs_trade_no B2
        // give {result:1,out_trade_no:A1,bs_trade_no:B2}.
        String resultInfo = "{result:1,out_trade_no:" + out_trade_no + ",bs_trade_no:" + bs_trade_no + "}";
        ObraTixHelper.resultMap.put(callingpid, resultInfo);
        // The first argument is 0 here and 1 in onFailure, marking the outcome in the report.
        collectApi.pay(0, total_fee, username, role, game_money, out_trade_no, bs_trade_no, recharge_order_no, subject,
                originResultCode, originResultMessage, sdkResultCode, sdkResultMessage);
        finishing();
        return true;
    }


    /**
     * 支付回调失败
     */
    public boolean onFailure(String userMessage, int originResultCode, String originResultMessage, int sdkResultCode, String sdkResultMessage) {
        // The error code is always 1000 here; the pay and SDK codes go only to collectApi.pay, and
        // userMessage is embedded as is.
        String resultInfo = "{result:-1,error_code:1000,error_msg:" + userMessage + "}";
        ObraTixHelper.resultMap.put(callingpid, resultInfo);
        collectApi.pay(1, total_fee, username, role, game_money, out_trade_no, bs_trade_no, recharge_order_no, subject,
                originResultCode, originResultMessage, sdkResultCode, sdkResultMessage);
        finishing();
        return true;
    }

    /**
     * Callers write their result into resultMap before calling this, because the notifyAll below
     * is what wakes threads waiting on the pid's lock.
     */
    protected void finishing() {
        if (fgoGamePay != null) {
            // 断开支付连接
            fgoGamePay.disconnect();
        }
        // If no lock is stored for the pid, synchronizing on null throws a NullPointerException;
        // the catch logs it and the activity still finishes.
        Object lock = ObraTixHelper.lockMap.get(callingpid);
        try {
            synchronized (lock) {
                lock.notifyAll();
            }
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        // Cleared after the disconnect, so a later call to finishing() skips the disconnect
        // through the null check.
        fgoGamePay = null;
        finish();
    }

}
