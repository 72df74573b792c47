/*
 * The test and its static helpers are reused by other tests. launch builds the activity, and the
 * surface and frame helpers each run one renderer callback on the view's GL thread through
 * onGlThread, blocking until it ends. They read the static GSPlayerView and GSPlayerActivity
 * instances, so launch must run first, and surfaceCreated must come before surfaceChanged and
 * drawFrame.
 */
package com.welbelia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.SurfaceControl;
import android.view.SurfaceView;

import com.welbelia.common.GSPlayerActivity;
import com.welbelia.common.GSPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The player's start (README: mvn -q test -Dtest=PlayerStart [-Dgame=NAME]). It launches the
 * player under Robolectric from the manifest's launcher intent and does the GL host's part, which
 * Robolectric lacks: the surface is created, changed to WIDTH x HEIGHT, frames are drawn, and the
 * player is paused and resumed. The log, with the engine stand-in's lines, goes to the terminal.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerStart {

    public static final int WIDTH = 1280;
    public static final int HEIGHT = 720;

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        ActivityController<? extends Activity> player = launch(System.getProperty("game"));
        surfaceCreated();
        surfaceChanged(WIDTH, HEIGHT);
        for (int i = 0; i < 3; i++) {
            // 16 ms is about one frame at 60 Hz, so each drawn frame sees time pass.
            SystemClock.sleep(16);
            drawFrame();
        }
        player.pause();
        player.resume();
        drawFrame();
    }

    /** Starts the activity that the manifest's launcher intent names, with the given game or the default. */
    public static ActivityController<? extends Activity> launch(String game) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Returns null when the manifest declares no launcher activity, so the package must
        // declare one.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (game != null) {
            intent.putExtra("game", game);
        }
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, post-create, resume and visible in that order.
        return Robolectric.buildActivity(activity, intent).setup();
    }

    /** Runs the task on the view's GL thread, as the GL host does, and waits for it. */
    public static void onGlThread(final Runnable task) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        // A one-element array lets the lambda hand a throwable back from the GL thread.
        final Throwable[] failure = new Throwable[1];
        GSPlayerView.Instance.queueEvent(() -> {
            try {
                task.run();
            } catch (Throwable t) {
                // Catching Throwable keeps an assertion error on the GL thread from being lost; it
                // is rethrown on the test thread, and the latch is released either way.
                failure[0] = t;
            }
            done.countDown();
        });
        // Ten seconds bounds the wait, so a stalled GL thread fails the test instead of hanging
        // it.
        if (!done.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("the GL thread did not run the task");
        }
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }

    public static void surfaceCreated() throws Exception {
        // Without a real window the view has no surface control, so a named one is put into
        // SurfaceView's private field before the renderer hears the surface exists.
        SurfaceControl surface = new SurfaceControl.Builder().setName("game").build();
        ReflectionHelpers.setField(SurfaceView.class, GSPlayerView.Instance, "mSurfaceControl", surface);
        // All renderer callbacks here get null for their GL arguments.
        onGlThread(() -> GSPlayerActivity.Instance.getRenderer().onSurfaceCreated(null, null));
    }

    public static void surfaceChanged(int width, int height) throws Exception {
        onGlThread(() -> GSPlayerActivity.Instance.getRenderer().onSurfaceChanged(null, width, height));
    }

    public static void drawFrame() throws Exception {
        onGlThread(() -> GSPlayerActivity.Instance.getRenderer().onDrawFrame(null));
    }
}
