package com.obratix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obratix.android.activity.LoadingActivity;
import com.obratix.android.api.BSAuthApiConifg;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        assertEquals(host.server.url(), BSAuthApiConifg.sharedConfig().getHttpListElement(0, "pay"));
    }

    @Test
    public void isLoginAnswersFalseBeforeALogin() {
        host.initialize();
        GameHost.Listener listener = new GameHost.Listener();
        host.sdk.isLogin(listener);
        host.launch(LoadingActivity.class);
        host.await(listener);
        assertFalse(listener.success.getBoolean("logined"));
    }
}
