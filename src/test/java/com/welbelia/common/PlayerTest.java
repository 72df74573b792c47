/*
 * Each test starts the player, or in one case only launches it, then checks the logged engine
 * calls together with GameState fields and activity state. Some tests first replace parts of the
 * player: the ShadowGameState device message, the Build values, or the _assetHelper field. Frames
 * are driven with PlayerStart.drawFrame, which waits for the GL thread so results can be checked
 * right after.
 */
package com.welbelia.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welbelia.PlayerStart;
import com.welbelia.PlayerTestCase;
import com.welbelia.player.GSPublishingLicenseManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class PlayerTest extends PlayerTestCase {

    @Test
    public void startLoadsAndPlaysTheDefaultGame() throws Exception {
        start(null);

        assertTrue(GameState.shouldHandleBackButton);
        assertTrue(GameState.shouldUseCustomLoadingWheel);
        ViewGroup root = (ViewGroup) player.getRootViewGroup();
        assertSame(GSPlayerView.Instance, root.getChildAt(0));
        assertEquals(View.GONE, player._loadingIndicator.getVisibility());
        assertTrue(GameServices.getIsServiceReady());
        // game.gameproj is the project loaded when no game extra is given.
        assertCalled("LuaLoadGame(" + S + ", game.gameproj)");
        assertCalled("LuaReset(" + S + ")");
        assertCalled("LuaPlay(" + S + ")");
        assertTrue(GameState.isPlaying.get());
        assertTrue(GameState.playedFirstFrame);
    }

    @Test
    public void anUnfitDeviceIsToldWhyAndTheActivityEnds() throws Exception {
        // A non-null message from the device check stops start before the game: state 1 is
        // destroyed and getLuaState reads 0.
        ShadowGameState.verifyDeviceMessage = "This device lacks OpenGL ES 2";
        // Amazon with model AFTS makes Amazon.isFireTV true, the case whose focus changes are
        // exercised below.
        ShadowBuild.setManufacturer("Amazon");
        ShadowBuild.setModel("AFTS");
        controller = PlayerStart.launch(null);
        player = (com.welbelia.player.GSGameWrapperActivity) controller.get();
        // A Fire TV's focus changes while the alert waits, with no game to pause or resume.
        player.onWindowFocusChanged(false);
        player.onWindowFocusChanged(true);

        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("This device lacks OpenGL ES 2", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertEquals(0, GSPlayerActivity.getLuaState());
        assertCalled("LuaDestroyState(1)");
        assertCalled("VerifyDevice() = This device lacks OpenGL ES 2");
        // The activity waits for the alert's button before finishing.
        assertFalse(player.isFinishing());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's click is handled through the main looper, which is idled before the check.
        ShadowLooper.idleMainLooper();
        assertTrue(player.isFinishing());
    }

    @Test
    public void pauseResumeAndStopReachTheEngine() throws Exception {
        start(null);
        final StringBuilder helperHooks = new StringBuilder();
        // The helper is swapped in after start, so only the later stop reaches it, and the hook
        // log holds just stop.
        player._assetHelper = new AssetHelper(player, player.getAssets(), true) {
            @Override
            public void onStart() {
                helperHooks.append("start ");
            }

            @Override
            public void onStop() {
                helperHooks.append("stop ");
            }
        };
        // The track plays for 300 ms of clock time so its position can be checked after the stop.
        player.playMusic("sounds/tone.wav", true);
        SystemClock.sleep(300);
        clearCalls();

        controller.pause();
        assertCalled("LuaPause(" + S + ")");
        // Pausing also raises the hibernate-start event with null values and count 0.
        assertCalled("LuaRaiseExternalEvent(" + S + ", AppHibernateStart, null, 0)");
        assertFalse(GameState.isPlaying.get());
        assertFalse(player.isMusicPlaying());

        controller.resume();
        assertCalled("LuaRaiseExternalEvent(" + S + ", AppHibernateResume, null, 0)");
        assertCalled("LuaPlay(" + S + ")");
        assertTrue(GameState.isPlaying.get());

        controller.pause().stop();
        assertEquals("stop ", helperHooks.toString());
        player.playMusic(null, false);
        assertTrue("the track is restored after a stop", player.isMusicPlaying());
        ShadowLooper.idleMainLooper();
        // The position is the 300 ms played before the pause.
        assertEquals("where it was", 300, ((MediaPlayer) ReflectionHelpers.getField(player, "_mp")).getCurrentPosition());
        controller.destroy();
        assertCalled("LuaDestroyState(" + S + ")");
    }

    @Test
    public void eachFrameHandlesQueuedWorkAndUpdatesWithItsSeconds() throws Exception {
        start(null);
        final boolean[] ran = new boolean[1];
        // Both are queued off the GL thread and run at the start of the next frame, before the
        // update.
        player.getRenderer().threadSafeRaiseEvent("levelUp", new String[] { "2" }, 1);
        player.getRenderer().threadSafeRaiseEvent(() -> ran[0] = true);
        clearCalls();

        // A 20 ms gap between frames shows up as 0.02 seconds in LuaUpdate.
        SystemClock.sleep(20);
        PlayerStart.drawFrame();

        assertEquals("LuaRaiseExternalEvent(" + S + ", levelUp, [2], 1)", engineCalls().get(0));
        assertTrue(ran[0]);
        assertCalled("LuaUpdate(" + S + ", 0.02)");
    }

    @Test
    public void theViewIsFittedOrCroppedToTheIntendedSize() throws Exception {
        start(null);
        // The sample game is 320 x 480: on a 1280 x 720 surface it turns to 480 x 320 (ratio 1.5).
        GameState.shouldCropGameView = false;
        // Fit: 720 / 320 = 2.25 scales the 480 x 320 game to 1080 x 720, centred with (1280 -
        // 1080) / 2 = 100 on x.
        PlayerStart.surfaceChanged(1280, 720);
        assertEquals(480, GameState.gameWidth);
        assertEquals(320, GameState.gameHeight);
        assertEquals(100, GameState.viewX);
        assertEquals(0, GameState.viewY);
        assertEquals(1080, GameState.viewWidth);
        assertEquals(720, GameState.viewHeight);

        GameState.shouldCropGameView = true;
        // Crop: 1280 / 480 = 2.667 scales it to 1280 x 853, and (720 - 853) / 2 = -66 places its
        // top above the surface.
        PlayerStart.surfaceChanged(1280, 720);
        assertEquals(0, GameState.viewX);
        assertEquals(-66, GameState.viewY);
        assertEquals(1280, GameState.viewWidth);
        assertEquals(853, GameState.viewHeight);

        GameState.shouldMaintainAspect = false;
        // Without aspect, the height fills the surface again: 720 high from 0.
        PlayerStart.surfaceChanged(1280, 720);
        assertEquals(0, GameState.viewY);
        assertEquals(720, GameState.viewHeight);
        // Restored so the tests that follow run with the aspect kept.
        GameState.shouldMaintainAspect = true;
    }

    @Test
    public void theShippedLicenceIsNotPro() throws Exception {
        start(null);
        assertFalse(GSPublishingLicenseManager.createdByProUser());
    }

    @Test
    public void theEngineVersionComesFromATemporaryStateWhenThereIsNone() throws Exception {
        start(null);
        clearCalls();
        // With state 0, PgfVersion creates a state only to read the version and then destroys it.
        assertEquals(ShadowGameState.VERSION, GameState.PgfVersion(0, player));
        // The first recorded call is the new state, whose number is the text after the equals
        // sign.
        String temporary = engineCalls().get(0).replace("LuaNewState() = ", "");
        assertCalled("LuaGetPgfVersion(" + temporary + ") = " + ShadowGameState.VERSION);
        assertCalled("LuaDestroyState(" + temporary + ")");
    }
}
