/*
 * Each test gets a fresh SDK world from this host. The constructor interrupts SDK threads that an
 * earlier test left blocked, nulls the SDK's static singletons and clears its result maps by
 * reflection, starts the server, writes both config files and a system property so every SDK
 * address leads to that server, and then builds a bare game Activity. initialize calls
 * ObraTix.initialize and then spins the main looper in await until both config flags turn true.
 * After that, tests move from screen to screen with nextStarted and launch, which take the intents
 * the SDK started from Robolectric's shadow application.
 */
package com.obratix.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.obratix.android.api.BSAuthApiConifg;
import com.obratix.android.callbacklistener.CallbackListener;
import com.obratix.android.callbacklistener.GSCallback;
import com.obratix.android.callbacklistener.ObraTixError;
import com.obratix.android.helper.ObraTixHelper;
import com.obratix.android.service.PushAuthService;
import com.obratix.server.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Plays the game and Android for the tests and the example: starts the stand-in server, points the
 * SDK at it through the cached configs, initializes the SDK from a plain game Activity, and builds
 * each activity the SDK starts.
 */
public class GameHost {
    /**
     * Used by both the server constructor and ObraTix.initialize, so the key the SDK sends is the
     * one the server was built with.
     */
    public static final String APP_KEY = "stand-in-app-key";
    /**
     * Limits both the polling in await and each thread join in endWaitingCalls, so a condition
     * that never holds fails after about 30 s instead of hanging the run.
     */
    private static final long TIMEOUT_MS = 30000;

    /**
     * Built per host, so each test has its own server; tearDown must reach it through stop.
     */
    public final StandInServer server = new StandInServer(APP_KEY);
    public final Application app = RuntimeEnvironment.getApplication();
    public Activity game;
    public ObraTix sdk;
    /**
     * Only the counting callback installed by the no-argument initialize raises these, so they
     * stay 0 when a test passes its own GSCallback.
     */
    public int initSuccess;
    public int userCenterClosed;

    /** Starts the server, writes the settings that point the SDK at it, and opens the game. */
    public GameHost() throws Exception {
        // Runs before the statics are reset, so no leftover SDK thread is still running while the
        // fields and maps below are emptied.
        endWaitingCalls();
        // Under Robolectric, statics can outlive a test within one class loader, so the singleton
        // fields, both config flags, the push service and the helper maps are emptied before the
        // server starts.
        reset(ObraTix.class, "mInstance");
        reset(BSAuthApiConifg.class, "apiConfig");
        // isCompleteConfig is set through the reflected Field because it is package-private.
        // Together with isCompletePayConfig on the next line, it is the pair that initialize waits
        // to see turn true again.
        configDone().set(null, false);
        BSAuthApiConifg.isCompletePayConfig = false;
        reset(PushAuthService.class, "service");
        ObraTixHelper.resultMap.clear();
        ObraTixHelper.lockMap.clear();
        // The server has to be running before url is read, because that address is written into
        // both config files.
        server.start();
        String url = server.url();
        // Every address key in the base config gets the same url, so whichever one the SDK reads
        // leads to this server.
        write("obratix-config.ini", "{\"config_https\":0,\"http_list\":\"" + url + "\",\"https_list\":\"" + url
                + "\",\"config_login_http\":\"" + url + "\",\"config_login_https\":\"" + url
                + "\",\"config_gameinfoc\":\"" + url + "\"}");
        write("obratix-pay-config.ini", "{\"config_pay_http\":\"" + url + "\",\"config_pay_https\":\"" + url + "\"}");
        // System properties are process-wide, so this value stays in place for later tests until
        // the next GameHost sets it again.
        System.setProperty("paymentsdk.url", server.payPageUrl());
        // setup drives the Activity through create, start and resume, so the game is a resumed
        // Activity from which the SDK can start screens.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * ObraTix.initialize with a callback that counts, with the activities it started (the
     * first-run permission request) put aside.
     */
    public ObraTix initialize() {
        initialize(new GSCallback() {
            @Override
            public void onInitSuccess() {
                initSuccess++;
            }

            @Override
            public void didUserCenterViewClosed() {
                userCenterClosed++;
            }
        });
        // Emptying the started-activity queue here means the first nextStarted or launch in a test
        // returns a screen the test asked for, not the first-run permission request.
        shadowOf(app).clearNextStartedActivities();
        return sdk;
    }

    /** ObraTix.initialize as the game calls it; returns once the fresh configs are in. */
    public ObraTix initialize(GSCallback callback) {
        sdk = ObraTix.initialize(false, game, "merchant-1", "game-1", "server-1", APP_KEY, null, callback);
        // Initialization finishes on SDK workers. Polling both flags keeps a test from calling
        // login before the base and pay configs are in. The Field is read again on each poll
        // because the value lives in a static field.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return BSAuthApiConifg.isCompletePayConfig && (Boolean) configDone().get(null);
            }
        });
        return sdk;
    }

    public void stop() {
        server.stop();
    }

    /** Runs the main looper until condition holds, letting the SDK's workers go on. */
    public void await(Callable<Boolean> condition) {
        // Each pass tests the condition, idles the paused main looper so callbacks posted by SDK
        // workers run, then sleeps 10 ms so those workers can go on. fail throws an
        // AssertionError, which passes through the catch untouched; only exceptions thrown by the
        // condition get wrapped.
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // A last idle runs whatever was posted together with the state that satisfied the
        // condition, so the UI the caller reads is up to date.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the SDK starts, as Android would start it. */
    public Intent nextStarted() {
        // A one-element array lets the anonymous Callable hand back a value. Each poll pops the
        // queue, so intents are consumed in start order and each is returned once.
        final Intent[] next = new Intent[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(app).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Builds the next started activity, which must be of the given class. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T launch(Class<T> cls) {
        Intent intent = nextStarted();
        assertNotNull(intent.getComponent());
        // Comparing class names makes a wrong screen fail with both names, before anything is
        // built. The intent is then passed to buildActivity so the new activity sees the SDK's
        // extras.
        if (!cls.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + cls.getName() + " but " + intent.getComponent().getClassName() + " was started");
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Draws the activity's window into target/screens/name.png (needs @GraphicsMode(NATIVE)). */
    public static void screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Idling first lets pending layout and drawing work run before the window is measured.
        shadowOf(Looper.getMainLooper()).idle();
        // createBitmap throws on a width or height of 0, so a window not yet laid out becomes a
        // 1x1 image instead of an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The result of mkdirs is ignored: an existing directory is fine, and any other failure
        // surfaces as the FileOutputStream's exception.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Ends SDK calls that an earlier test left waiting for a screen: they all wait on the same
     * pid, so one left behind would take the next test's reply.
     */
    private static void endWaitingCalls() throws InterruptedException {
        // Every live thread's stack is scanned. A thread with any frame whose class name ends in
        // ObraTixHelper or PayHelper is interrupted and joined for up to TIMEOUT_MS, and the break
        // keeps it from being interrupted once per matching frame.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().endsWith("ObraTixHelper") || frame.getClassName().endsWith("PayHelper")) {
                    thread.interrupt();
                    thread.join(TIMEOUT_MS);
                    break;
                }
            }
        }
    }

    private void write(String name, String json) throws IOException {
        // Mode 0 is MODE_PRIVATE, so each write replaces any earlier file of that name in the
        // app's files directory.
        try (FileOutputStream out = app.openFileOutput(name, 0)) {
            out.write(json.getBytes("UTF-8"));
        }
    }

    /** BSAuthApiConifg's flag for a fresh base config (package-private there). */
    private static Field configDone() throws Exception {
        Field f = BSAuthApiConifg.class.getDeclaredField("isCompleteConfig");
        f.setAccessible(true);
        return f;
    }

    private static void reset(Class<?> cls, String field) throws Exception {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** A CallbackListener that keeps what it was told. */
    public static class Listener implements CallbackListener {
        /**
         * Volatile because SDK callbacks may write these on another thread while await reads them
         * on the test thread.
         */
        public volatile Bundle success;
        public volatile ObraTixError failed;
        public volatile ObraTixError error;

        @Override
        public void onSuccess(Bundle bundle) {
            success = bundle;
        }

        @Override
        public void onFailed(ObraTixError e) {
            failed = e;
        }

        @Override
        public void onError(ObraTixError e) {
            error = e;
        }

        /**
         * Any of the three fields counts as an answer, but a callback that passes null leaves the
         * listener unanswered.
         */
        public boolean answered() {
            return success != null || failed != null || error != null;
        }
    }

    /** Waits for the listener's answer. */
    public void await(final Listener listener) {
        // Uses the polling await, so a listener that is never answered fails after TIMEOUT_MS.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return listener.answered();
            }
        });
    }
}
