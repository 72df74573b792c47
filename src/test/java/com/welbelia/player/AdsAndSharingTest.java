/*
 * Drives the player's ad, analytics, review and sharing paths, most of them through
 * StartSendTweet, whose text selects either a gs: command or a plain share. Ads appear as
 * TextViews added to the activity's content view. Analytics are checked through the lines the
 * analytics manager logs under its tag. Events the game must see are checked as recorded engine
 * calls after a frame is drawn. Sharing is checked on the chooser intents the player starts and on
 * the content provider that serves packaged files.
 */
package com.welbelia.player;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbelia.PlayerStart;
import com.welbelia.PlayerTestCase;
import com.welbelia.player.ads.GSPlaceholderBannerAdManager;
import com.welbelia.player.ads.GSPlaceholderFullScreenAdManager;
import com.welbelia.player.analytics.GSAnalyticsManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class AdsAndSharingTest extends PlayerTestCase {

    @Before
    public void startPlayer() throws Exception {
        start(null);
        clearCalls();
    }

    private static List<String> analytics() {
        // Collects the messages logged under the analytics tag, in order, so checks can match
        // whole lines such as "trackEvent [won, null]".
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(GSAnalyticsManager.LOG_TAG)) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** The view the ads put over the game, or null. */
    private TextView adShown() {
        // Ads are added by posted work, so the main looper is idled first. Only the topmost child
        // counts, and it is treated as an ad only when it is a TextView.
        ShadowLooper.idleMainLooper();
        ViewGroup content = player.findViewById(android.R.id.content);
        View last = content.getChildAt(content.getChildCount() - 1);
        return last instanceof TextView ? (TextView) last : null;
    }

    @Test
    public void bannersShowAtTheAskedPlaceAndHide() {
        ViewGroup root = (ViewGroup) player.getRootViewGroup();
        // Position 0 puts the banner at the top.
        player.ShowBanner(0);
        ShadowLooper.idleMainLooper();
        TextView banner = (TextView) root.getChildAt(root.getChildCount() - 1);
        assertEquals("Ad", banner.getText().toString());
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_TOP]);

        // A second ShowBanner replaces the first instead of adding another view, so the root keeps
        // two children, with the new banner at the bottom.
        player.ShowBanner(1);
        ShadowLooper.idleMainLooper();
        assertEquals(2, root.getChildCount());
        banner = (TextView) root.getChildAt(1);
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);

        // Hiding removes the banner and leaves only the one child that was there before.
        player.HideBanner();
        ShadowLooper.idleMainLooper();
        assertEquals(1, root.getChildCount());
    }

    @Test
    public void fullScreenAdsShowUntilClosedAndTheGameIsTold() throws Exception {
        // The gs:showInterstitialAd command shows the ad; the last argument is not checked.
        player.StartSendTweet("gs:showInterstitialAd", false, "level1");
        assertEquals("Interstitial ad", adShown().getText().toString());
        // Back closes an open ad instead of finishing the activity.
        player.onBackPressed();
        assertFalse("back closes the ad first", player.isFinishing());
        assertNull(adShown());
        // The dismissal reaches the game only when a frame is drawn.
        PlayerStart.drawFrame();
        assertCalled("LuaRaiseExternalEvent(" + S + ", interstitialAdDismiss, null, 0)");

        player.StartSendTweet("gs:showRewardedAd", false, "bonus");
        assertEquals("Rewarded ad", adShown().getText().toString());
        // A click on the rewarded ad closes it.
        adShown().performClick();
        assertNull(adShown());

        clearCalls();
        // InterstitialAdDisplay shows the same kind of ad without a command, and closing it by a
        // click raises the same dismiss event.
        player.InterstitialAdDisplay(1, true);
        adShown().performClick();
        PlayerStart.drawFrame();
        assertCalled("LuaRaiseExternalEvent(" + S + ", interstitialAdDismiss, null, 0)");
    }

    @Test
    public void consentReachesAdsAndAnalytics() {
        // The one consent value goes to both ad managers and to analytics, which logs it.
        player.UpdatePrivateDataConsentForAds(2);
        assertEquals(2, ((GSPlaceholderBannerAdManager) player._bannerAdManager).getConsentState());
        assertEquals(2, ((GSPlaceholderFullScreenAdManager) player._fullScreenAdManager).getConsentState());
        assertTrue(analytics().contains("updateConsentState [2]"));
    }

    @Test
    public void scenesAndEventsAreTracked() {
        player.trackSceneChange("menu", "level1");
        // The event text is split at ":|:" into name and value; text without the separator gives a
        // null value.
        player.StartSendTweet("gs:trackEvent", false, "level:|:5");
        player.StartSendTweet("gs:trackEvent", false, "won");
        assertTrue(analytics().containsAll(List.of("trackSceneChange [menu, level1]", "trackEvent [level, 5]", "trackEvent [won, null]")));
        // Tracking commands start no share chooser.
        assertNull(shadowOf(player).getNextStartedActivity());
    }

    @Test
    public void rateAppPausesTheGameUntilTheReviewFlowCompletes() {
        player.StartSendTweet("gs:rateApp", false, "pause");
        // Before anything else the engine is paused and then told the app hibernates, in that
        // order and with no other calls.
        assertEquals(List.of("LuaPause(" + S + ")", "LuaRaiseExternalEvent(" + S + ", AppHibernateStart, null, 0)"), engineCalls());
        // The review flow completes on the main looper, after which hibernation ends and play
        // resumes.
        ShadowLooper.idleMainLooper();
        assertCalled("LuaRaiseExternalEvent(" + S + ", AppHibernateResume, null, 0)");
        assertCalled("LuaPlay(" + S + ")");
    }

    private Intent shared() {
        // Every share goes through a chooser; the intent inside it is returned for the checks.
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void sharingOffersTextWebImagesAndPackagedImages() {
        // With an empty last argument only the text is shared, as plain text.
        player.StartSendTweet("My score: 12", false, "");
        Intent text = shared();
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertEquals("text/plain", text.getType());
        assertEquals("My score: 12", text.getStringExtra(Intent.EXTRA_TEXT));

        // A web address is appended to the text after a newline rather than attached as a stream.
        player.StartSendTweet("My score: 12", false, "https://example.org/score.png");
        assertEquals("My score: 12\nhttps://example.org/score.png", shared().getStringExtra(Intent.EXTRA_TEXT));

        // A packaged path is shared as an image stream through the share provider's content URI,
        // with read permission granted to the receiving app.
        player.StartSendTweet("", false, "images/sample.png");
        Intent image = shared();
        assertEquals(Uri.parse("content://com.welbelia.player.shareprovider/images/sample.png"), image.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("image/*", image.getType());
        assertTrue((image.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // gs:requestIDFA starts nothing.
        player.StartSendTweet("gs:requestIDFA", false, "");
        assertNull(shadowOf(player).getNextStartedActivity());
    }

    @Test
    public void theShareProviderServesPackagedFilesOnly() throws Exception {
        // The provider opens a packaged file by its path under its authority and reports the
        // asset's full length.
        AssetFileDescriptor file = player.getContentResolver().openAssetFileDescriptor(
            Uri.parse("content://com.welbelia.player.shareprovider/images/sample.png"), "r");
        assertEquals(player.getAssetLength("images/sample.png"), file.getLength());
        file.close();
        try {
            // A path that climbs with .. is refused with FileNotFoundException, so it cannot reach
            // game.gameproj.
            player.getContentResolver().openAssetFileDescriptor(Uri.parse("content://com.welbelia.player.shareprovider/images/../game.gameproj"), "r");
            fail("a path with .. is served");
        } catch (FileNotFoundException expected) {
        }
    }
}
