/*
 * The test plays the game. It seeds the server with one account and a notice, then initializes
 * with a callback that only prints. It then asks for a login and loops: each intent the SDK starts
 * is built into its activity, saved as an image, and acted on if it is the notice or the login
 * screen. The loop stops when the login listener answers. The notice button is tapped to get past
 * the notice, and the stored account's credentials are typed into the login screen and submitted.
 */
package com.obratix.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.obratix.android.GameHost;
import com.obratix.android.activity.Login_RegActivity;
import com.obratix.android.activity.NoticeActivity;
import com.obratix.android.callbacklistener.GSCallback;
import com.obratix.android.utils.BSGameSDKR;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.content.Intent;

/**
 * The start, with Robolectric as the device and this class as the game: the stand-in server runs,
 * the SDK is pointed at it and initialized, and the game logs in while each screen the SDK starts
 * is built and saved under target/screens.
 * Run: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        GameHost host = new GameHost();
        host.server.addAccount("0912345678", "勇者", "secret-1");
        // A notice flag of 1 with content makes the SDK show its notice screen before the login
        // screen.
        host.server.hasNotice = 1;
        host.server.noticeContent = "歡迎來到遊戲，伺服器維護已完成。";

        host.initialize(new GSCallback() {
            @Override
            public void onInitSuccess() {
                System.out.println("GSCallback.onInitSuccess()");
            }

            @Override
            public void didUserCenterViewClosed() {
                System.out.println("GSCallback.didUserCenterViewClosed()");
            }
        });

        GameHost.Listener login = new GameHost.Listener();
        host.sdk.login(login);
        while (!login.answered()) {
            Intent intent = host.nextStarted();
            // An intent without a component is meant for the system, not for one of the SDK's
            // screens, so it is only printed and skipped.
            if (intent.getComponent() == null) {
                System.out.println("system handles " + intent.getAction());
                continue;
            }
            // The target class is loaded by name; asSubclass throws if it is not an Activity.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(cls, intent).setup().get();
            System.out.println("started " + cls.getSimpleName());
            GameHost.screenshot(screen, cls.getSimpleName());
            if (screen instanceof NoticeActivity) {
                // The notice button does not show at once after setup. A second image is saved
                // after the wait so that the finished screen is recorded too.
                host.await(() -> screen.findViewById(BSGameSDKR.id.obratix_id_notice_btn).isShown());
                GameHost.screenshot(screen, "NoticeActivity");
                screen.findViewById(BSGameSDKR.id.obratix_id_notice_btn).performClick();
            } else if (screen instanceof Login_RegActivity) {
                ((EditText) screen.findViewById(BSGameSDKR.id.obratix_edit_username_login)).setText("0912345678");
                ((EditText) screen.findViewById(BSGameSDKR.id.obratix_edit_password_login)).setText("secret-1");
                GameHost.screenshot(screen, "Login_RegActivity");
                screen.findViewById(BSGameSDKR.id.obratix_buttonLogin).performClick();
                // Waiting here lets the login answer, which ends the loop. Any other screen is
                // only built and saved before the next intent is taken.
                host.await(login);
            }
        }
        Bundle success = login.success;
        System.out.println("login onSuccess: uid=" + success.getString("uid") + " nickname=" + success.getString("nickname"));
        host.stop();
    }
}
