/*
 * Drives the notification prompts that ObraTix initialization can raise, and the rule that decides
 * when the prompt is due. Each test builds a fresh GameHost and stops it afterwards. The prompt's
 * bookkeeping lives in one preferences file: a first-installed flag, a show count and a last-shown
 * time. Tests either let initialize start an activity and then drive that activity through an
 * ActivityController, or write the bookkeeping directly and call PushAuthDialogUtils.checkAndPop.
 * The initSuccess counter records how often the game's onInitSuccess fired, so a test can tell
 * whether the prompt held it back.
 */
package com.obratix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;

import com.obratix.android.callbacklistener.GSCallback;
import com.obratix.android.pushauthlib.PushAuthActivity;
import com.obratix.android.pushauthlib.PushAuthDialogUtils;
import com.obratix.android.pushauthlib.PushPermissionActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The push prompts at initialize. Under Robolectric notifications count as off, and SDK 35 makes
 * the first run the API 33 one.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Kept as a long so that days * DAY is computed in long; 30 days gives 2,592,000,000 ms, which
     * is past Integer.MAX_VALUE.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private GameHost host;
    /**
     * Counts onInitSuccess calls from the callback installed by initialize(); JUnit makes a new
     * instance for each test, so it starts at 0 every time.
     */
    private int initSuccess;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        host = new GameHost();
        // Tests write TAG_POP_FIRST_INSTALLED, TAG_POP_AUTH_TIMES and TAG_POP_AUTH_DATE here to
        // set up each case before the SDK reads them.
        prefs = host.app.getSharedPreferences(PushAuthDialogUtils.TAG_POP_AUTH, 0);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void firstRunAsksForThePostNotificationsPermission() {
        // No first-installed flag is written here, so initialize takes the first-run path. The
        // permission screen requests POST_NOTIFICATIONS and finishes itself, and init success
        // still fires exactly once.
        initialize();
        PushPermissionActivity screen = host.launch(PushPermissionActivity.class);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(screen.isFinishing());
        assertEquals(1, initSuccess);
    }

    @Test
    public void duePromptConfirmOpensTheNotificationSettings() {
        ActivityController<PushAuthActivity> prompt = promptAtInitialize();
        // Confirm opens this app's own notification settings page, which is picked out by the
        // package-name extra checked below.
        prompt.get().findViewById(R.id.tv_submit).performClick();
        Intent settings = host.nextStarted();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(host.app.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));
        // The prompt only finishes on the resume after the user comes back from settings, not when
        // it starts them.
        prompt.pause().resume(); // back from the settings
        assertTrue(prompt.get().isFinishing());
        prompt.pause().stop().destroy();
        assertEquals(1, initSuccess);
        // Track events reach the server in the background, so the test polls until
        // push_auth_confirm arrives.
        host.await(() -> trackEvents().contains("push_auth_confirm"));
    }

    @Test
    public void duePromptCloseEndsIt() {
        ActivityController<PushAuthActivity> prompt = promptAtInitialize();
        prompt.get().findViewById(R.id.img_close).performClick();
        assertTrue(prompt.get().isFinishing());
        prompt.pause().stop().destroy();
        assertEquals(1, initSuccess);
        // Closing must still have recorded the earlier show event as well as the close event.
        host.await(() -> trackEvents().contains("push_auth_show") && trackEvents().contains("push_auth_close"));
    }

    @Test
    public void promptIsDueAtMostThreeTimesAndOnlyAfterSevenDays() {
        // Worked trace: with count 0, the first call shows the prompt, sets the count to 1 and
        // stamps the time, and an immediate second call is refused. Shown 6 days ago with count 1
        // is refused. Shown 8 days ago with count 2 is allowed and bumps the count to 3. With
        // count 3, even 30 days later is refused.
        prefs.edit().putInt(PushAuthDialogUtils.TAG_POP_FIRST_INSTALLED, 1).commit();
        assertTrue(PushAuthDialogUtils.checkAndPop(host.app));
        assertEquals(1, prefs.getInt(PushAuthDialogUtils.TAG_POP_AUTH_TIMES, 0));
        // The last-shown time is stored as a decimal string of epoch milliseconds, so it is parsed
        // back as a long.
        long shown = Long.parseLong(prefs.getString(PushAuthDialogUtils.TAG_POP_AUTH_DATE, ""));
        assertTrue(System.currentTimeMillis() - shown < 60000);
        assertFalse(PushAuthDialogUtils.checkAndPop(host.app));

        shownDaysAgo(6, 1);
        assertFalse(PushAuthDialogUtils.checkAndPop(host.app));
        shownDaysAgo(8, 2);
        assertTrue(PushAuthDialogUtils.checkAndPop(host.app));
        assertEquals(3, prefs.getInt(PushAuthDialogUtils.TAG_POP_AUTH_TIMES, 0));
        shownDaysAgo(30, 3);
        assertFalse(PushAuthDialogUtils.checkAndPop(host.app));
    }

    // ---- helpers

    /** ObraTix.initialize with a callback of this test's own, the started activities kept. */
    private void initialize() {
        // Each call installs a new callback tied to this test's counter; didUserCenterViewClosed
        // is left empty because no test here reaches it.
        host.initialize(new GSCallback() {
            @Override
            public void onInitSuccess() {
                initSuccess++;
            }

            @Override
            public void didUserCenterViewClosed() {
            }
        });
    }

    /** Not the first run, never shown before: initialize starts the prompt and holds back init success. */
    private ActivityController<PushAuthActivity> promptAtInitialize() {
        // Setting first-installed moves initialize past the first-run permission request and onto
        // the due prompt.
        prefs.edit().putInt(PushAuthDialogUtils.TAG_POP_FIRST_INSTALLED, 1).commit();
        initialize();
        // initialize only starts the prompt, so the test builds the activity itself from the
        // recorded intent and checks first that init success has not fired yet.
        Intent intent = host.nextStarted();
        assertEquals(PushAuthActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, initSuccess);
        // setup() runs create, start and resume, so the prompt's views exist and take clicks.
        return Robolectric.buildActivity(PushAuthActivity.class, intent).setup();
    }

    private void shownDaysAgo(int days, int times) {
        // Writes the time and the count together, so each checkAndPop call in the seven-day test
        // starts from a known state; the time is written as a string, the same way the prompt
        // stores it.
        prefs.edit().putString(PushAuthDialogUtils.TAG_POP_AUTH_DATE, "" + (System.currentTimeMillis() - days * DAY))
                .putInt(PushAuthDialogUtils.TAG_POP_AUTH_TIMES, times).commit();
    }

    private List<String> trackEvents() {
        List<String> events = new ArrayList<>();
        // Keeps only each event's name; optString does not throw when an event has none.
        for (JSONObject event : host.server.trackEvents()) {
            events.add(event.optString("event"));
        }
        return events;
    }
}
