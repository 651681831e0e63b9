/*
 * Routes login button binding, activity results and sign-out to one of three provider handlers for
 * Facebook, Google and Apple. All three handlers are built at once around the same activity and
 * callback. Callers bind views with bindLogin, forward every onActivityResult to handleResult, and
 * sign out by platform code. The chosen provider then reports back through PendIntentInterface.
 */
package com.obratix.android.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.obratix.android.login.loginImp.AppleLoginImp;
import com.obratix.android.login.loginImp.FackbookLoginImp;
import com.obratix.android.login.loginImp.GoogleLoginImp;
import com.obratix.android.model.UserModel;
import com.obratix.android.model.UserParcelable;

public class ThirdpartyLogin {
    private FackbookLoginImp fbImp;
    private GoogleLoginImp gImp;
    private AppleLoginImp aImp;

    public ThirdpartyLogin(FragmentActivity activity, PendIntentInterface pendI) {

        fbImp = new FackbookLoginImp(activity, pendI);
        gImp = new GoogleLoginImp(activity, pendI);
        aImp = new AppleLoginImp(activity, pendI);
    }

    //简单绑定事件
    public void bindLogin(int platform, View view) {
        // Binding uses the codes 0 for Facebook, 1 for Google and 2 for Apple; any other value
        // leaves the view unbound.
        if (platform == 0) {
            fbImp.bindLogin(view);
        } else if (platform == 1){
            gImp.bindLogin(view);
        } else if (platform == 2) {
            aImp.bindLogin(view);
        }
    }

    //处理登录返回
    public boolean handleResult(int requestCode, int resultCode, Intent data) {
        // The order matters: Google is asked first, then Facebook, then Apple, and the first
        // handler that returns true stops the chain. Facebook returns false after forwarding most
        // results, so Apple still sees them.
        return gImp.handleLoginResult(requestCode, resultCode, data) || fbImp.handleLoginResult(requestCode, resultCode, data) || aImp.handleLoginResult(requestCode, resultCode, data);
    }

    //注销当前用户所属平台
    public void signOut(FragmentActivity activity) {
        UserModel userModel = new UserModel(activity);
        UserParcelable user = userModel.getUserinfo();
        // Sign-out reads the stored user's platform, with 1 for Google, 2 for Facebook and 4 for
        // Apple, matching each handler's channel_type.
        if (user.platform == 1) {
            gImp.signOut();
        } else if (user.platform == 2) {
            fbImp.signOut();
        } else if (user.platform == 4){
            aImp.signOut();
        }
    }

    //注销指定平台
    public void signOut(int platform){
        if (platform == 1){
            gImp.signOut();
        } else if (platform == 2){
            fbImp.signOut();
        } else if (platform == 4){
            aImp.signOut();
        }
    }

    /**
     * 点击回调接口
     */
    public interface PendIntentInterface {
        /**
         * 登录前要干的事
         */
        void doBeforeLogin();

        /**
         * 登录成功后要干的事
         */
        void doAfterLoginSuccess(Bundle callBack, int platform);

        /**
         * 登录失败后要干的事
         */
        void doAfterLoginFail(Bundle callBack, int platform);
    }
}
