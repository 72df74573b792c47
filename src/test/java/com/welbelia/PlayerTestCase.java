/*
 * Subclasses call start to bring the player up, then read engine calls back from log lines under
 * ShadowGameState's tag. S holds the engine state after launch, and expected call strings embed
 * it. After each test the activity is destroyed unless it already was, and ShadowGameState is
 * reset.
 */
package com.welbelia;

import android.app.Activity;

import com.welbelia.common.GSPlayerActivity;
import com.welbelia.common.ShadowGameState;
import com.welbelia.player.GSGameWrapperActivity;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * Starts the player as the manifest does and reads what reaches the engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PlayerTestCase {

    protected ActivityController<? extends Activity> controller;
    protected GSGameWrapperActivity player;
    protected long S;

    /** Starts the player with the game (null: the default), then a 720 x 480 surface and one frame. */
    protected void start(String game) throws Exception {
        // The device's media framework: every track lasts a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        controller = PlayerStart.launch(game);
        player = (GSGameWrapperActivity) controller.get();
        // S is read before the surface and frame so expectations can embed it.
        S = GSPlayerActivity.getLuaState();
        PlayerStart.surfaceCreated();
        PlayerStart.surfaceChanged(720, 480);
        PlayerStart.drawFrame();
    }

    @After
    public void stopPlayer() {
        // A test may have destroyed the player itself or never started one, and both cases skip
        // destroy.
        if (controller != null && !player.isDestroyed()) {
            controller.destroy();
        }
        ShadowGameState.reset();
        // The player's crash handler ends the JVM; no test thread may reach it.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** The calls that reached the engine, one line each, such as "LuaKeyDown(1, esc)". */
    protected static List<String> engineCalls() {
        List<String> calls = new ArrayList<String>();
        // Only lines under this tag count, so other logging does not disturb the list.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ShadowGameState.LOG_TAG)) {
            calls.add(item.msg);
        }
        return calls;
    }

    protected static void assertCalled(String call) {
        // Fails with the whole call list in the message, showing what did arrive.
        assertTrue(call + " not in " + engineCalls(), engineCalls().contains(call));
    }

    protected static void clearCalls() {
        // Clears the whole captured log, not just the engine lines.
        ShadowLog.clear();
    }
}
