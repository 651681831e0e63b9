/*
 * Robolectric tests that drive the SDK through a GameHost and its local server. initialize must
 * come first: it fetches the config and reports onInitSuccess. isLogin, getUserInfo and logout are
 * only answered once LoadingActivity is launched after them. The answers change once a login has
 * been made through the auth API and stored through the user DAO. The host is built fresh for each
 * test and stopped after it.
 */
package com.obratix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obratix.android.activity.LoadingActivity;
import com.obratix.android.api.BSAuthApiConifg;
import com.obratix.android.api.ObraTixAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The SDK's start in its host, and the LoadingActivity calls through the handshake.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private GameHost host;

    @Before
    public void setUp() throws Exception {
        host = new GameHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void initializeFetchesTheConfigAndReportsSuccess() {
        host.initialize();
        host.await(() -> host.initSuccess == 1);
        // The first "pay" entry of the fetched HTTP list is the test server's own URL, so later
        // SDK requests reach the host's server.
        assertEquals(host.server.url(), BSAuthApiConifg.sharedConfig().getHttpListElement(0, "pay"));
    }

    /**
     * Registers the listener with one SDK call, then launches LoadingActivity so that the call
     * gets answered, and waits until the listener has a success or failure. Any action other than
     * "isLogin" or "logout" falls through to getUserInfo.
     */
    private GameHost.Listener call(String action) {
        GameHost.Listener listener = new GameHost.Listener();
        if (action.equals("isLogin")) {
            host.sdk.isLogin(listener);
        } else if (action.equals("logout")) {
            host.sdk.logout(listener);
        } else {
            host.sdk.getUserInfo(listener);
        }
        host.launch(LoadingActivity.class);
        host.await(listener);
        return listener;
    }

    @Test
    public void loadingCallsAnswerBeforeAndAfterAStoredLogin() throws Exception {
        host.initialize();
        assertFalse(call("isLogin").success.getBoolean("logined"));
        // With nothing stored, getUserInfo fails with code 3002 rather than returning an empty
        // user.
        assertEquals(3002, call("getUserInfo").failed.getCode());

        // The account exists only on the server at this point. Logging in through authApi and then
        // saving with userDAO is what gives the SDK a stored login that the next calls can see.
        String uid = host.server.addAccount("0911000020", "玩家", "secret-20");
        ObraTixAuth auth = ObraTixLoader.authApi.callLogin(host.app, "0911000020", "secret-20", "", "");
        ObraTixLoader.userDAO.saveUserInfo(auth, "0911000020", "secret-20");

        assertTrue(call("isLogin").success.getBoolean("logined"));
        GameHost.Listener info = call("getUserInfo");
        assertEquals(uid, info.success.getString("uid"));
        // The access_token that getUserInfo hands the game is the same access key the login
        // returned.
        assertEquals(auth.mAccessKey, info.success.getString("access_token"));
        // Logout reports result 1 and clears the stored login, which the isLogin call after it
        // shows.
        assertEquals(1, call("logout").success.getInt("result"));
        assertFalse(call("isLogin").success.getBoolean("logined"));
    }
}
