/*
 * Checks the game services layer: the provider registered at start, and the leaderboard scores and
 * achievement progress it keeps. It also covers the toasts shown for progress, the overlay dialogs
 * that list stored values, and the forwarding of activity results. Overlays are shown by posted
 * work, so they are read from the latest AlertDialog after the main looper is idled.
 */
package com.welbelia.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.widget.TextView;

import com.welbelia.PlayerTestCase;
import com.welbelia.common.GameServiceProvider;
import com.welbelia.common.GameServices;
import com.welbelia.player.game.GameServicesManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GameServicesTest extends PlayerTestCase {

    @Before
    public void startPlayer() throws Exception {
        start(null);
    }

    /**
     * Returns the message text of the newest dialog, after letting posted work on the main thread
     * run.
     */
    private static String overlay() {
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void theProviderIsRegisteredFromTheResourcesAtStart() {
        // Only the Google Play Games provider is registered; any other name is not ready.
        assertTrue(GameServices.getIsServiceReady(GameServicesManager.GOOGLE_PLAY_GAMES));
        assertFalse(GameServices.getIsServiceReady("gameCenter"));

        // Emptying the static provider map shows that readiness depends on registration, and
        // initialize with the player registers the provider again.
        ReflectionHelpers.setStaticField(GameServices.class, "_providers", new TreeMap<String, GameServiceProvider>());
        assertFalse(GameServices.getIsServiceReady());
        GameServicesManager.initialize(player);
        assertTrue(GameServices.getIsServiceReady());
    }

    @Test
    public void theBestScoreOfEachBoardIsKept() {
        // A lower later score does not replace 120, and boards are listed by name, one "name:
        // score" line each.
        GameServices.submitLeaderboardScore("level1", 120);
        GameServices.submitLeaderboardScore("level1", 90);
        GameServices.submitLeaderboardScore("level2", 7);
        GameServices.showLeaderboardsOverlay();
        assertEquals("level1: 120\nlevel2: 7\n", overlay());
    }

    @Test
    public void achievementsProgressShowAndReset() {
        // The toast shows the progress with a percent sign, at the gravity set by
        // setPopUpLocation.
        GameServices.setPopUpLocation("bottom");
        GameServices.updateAchievementProgress("explorer", 50f);
        assertEquals("explorer: 50.0%", ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.BOTTOM, ShadowToast.getLatestToast().getGravity());
        GameServices.setToastsEnabled(false);
        // With toasts off nothing more is shown, and the lower 60 after 100 does not lower the
        // stored progress.
        GameServices.updateAchievementProgress("explorer", 100f);
        GameServices.updateAchievementProgress("explorer", 60f);
        assertEquals(1, ShadowToast.shownToastCount());
        GameServices.showAchievementsOverlay();
        assertEquals("explorer: 100.0\n", overlay());

        // Resetting clears all progress, so the overlay for the named service is empty.
        GameServices.resetAchievements();
        GameServices.showAchievementsOverlay(GameServicesManager.GOOGLE_PLAY_GAMES);
        assertEquals("", overlay());
    }

    @Test
    public void activityResultsReachTheProvider() {
        // The result reaches the provider with its request and result codes, and RESULT_OK is
        // logged as -1.
        player.onActivityResult(9001, Activity.RESULT_OK, null);
        assertTrue(ShadowLog.getLogsForTag(GameServiceProvider.LOG_TAG).stream().anyMatch(line -> line.msg.equals("onActivityResult(9001, -1)")));
    }
}
