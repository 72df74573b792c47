/*
 * Implements the analytics provider contract by sending every call to one private record method.
 * That method writes an info log line made of the event name followed by its arguments in
 * bracketed list form. Nothing is stored, sent or counted, so calls are independent and their
 * order shows only in the log. The Context arguments of the lifecycle calls are ignored.
 */
package com.welbelia.player.analytics;

import android.content.Context;
import android.util.Log;

import com.welbelia.common.IGSAnalyticsProvider;

import java.util.Arrays;

/**
 * The player's analytics. With no analytics server, each tracked event and lifecycle call is
 * recorded, with its values, as one line in the log under LOG_TAG.
 */
public class GSAnalyticsManager implements IGSAnalyticsProvider {

    public static final String LOG_TAG = "GSAnalytics";

    /**
     * For example, record("trackPostScore", "g1", "p1", 40) logs trackPostScore [g1, p1, 40], and
     * a null value prints as null.
     */
    private void record(String event, Object... values) {
        Log.i(LOG_TAG, event + " " + Arrays.toString(values));
    }

    @Override
    public void updateConsentState(int userStatus) {
        // The consent code is logged as given, and no consent state is kept for later calls.
        record("updateConsentState", userStatus);
    }

    @Override
    public void trackPostScore(String gameID, String playerID, int score) {
        record("trackPostScore", gameID, playerID, score);
    }

    @Override
    public void trackPurchase(String id, String name, String category, int price, String currency, String store, String date, String saleID) {
        // The price is logged as a plain int, and the date is a string that is not parsed.
        record("trackPurchase", id, name, category, price, currency, store, date, saleID);
    }

    @Override
    public void trackSceneChange(String fromSceneName, String toSceneName) {
        record("trackSceneChange", fromSceneName, toSceneName);
    }

    @Override
    public void trackUpdateAchievement(String achievementID, String playerID, int score) {
        // The score is logged as the raw int, and no progress is kept between calls.
        record("trackUpdateAchievement", achievementID, playerID, score);
    }

    @Override
    public void trackMintConsumable(String actorID, int count, String currency, String reason) {
        record("trackMintConsumable", actorID, count, currency, reason);
    }

    @Override
    public void trackSinkConsumable(String actorID, int count, String currency, String reason) {
        record("trackSinkConsumable", actorID, count, currency, reason);
    }

    @Override
    public void trackAdClicked(String sceneName, String bannerID, String userID) {
        record("trackAdClicked", sceneName, bannerID, userID);
    }

    @Override
    public void trackError(String content) {
        // Error text is logged at info level, like every other event.
        record("trackError", content);
    }

    @Override
    public void trackAdClosed(String environmentName, String placementID, String sessionID) {
        record("trackAdClosed", environmentName, placementID, sessionID);
    }

    @Override
    public void trackAdShown(String environmentName, String placementID, String sessionID) {
        record("trackAdShown", environmentName, placementID, sessionID);
    }

    @Override
    public void trackAdLoadFailed(String environmentName, String placementID, String sessionID) {
        record("trackAdLoadFailed", environmentName, placementID, sessionID);
    }

    @Override
    public void trackAdDisplayFailed(String environmentName, String placementID, String sessionID) {
        record("trackAdDisplayFailed", environmentName, placementID, sessionID);
    }

    @Override
    public void trackAdRewarded(String placementID, String sessionID) {
        // Reward events carry no environment name, unlike the other ad events.
        record("trackAdRewarded", placementID, sessionID);
    }

    @Override
    public void trackEvent(String eventName, String sceneName) {
        record("trackEvent", eventName, sceneName);
    }

    @Override
    public void onCreate(Context context) {
        // With no values the line ends in an empty list, as in onCreate [].
        record("onCreate");
    }

    @Override
    public void onStart(Context context) {
        record("onStart");
    }

    @Override
    public void onStop(Context context) {
        record("onStop");
    }

    @Override
    public void onResume(Context context) {
        record("onResume");
    }

    @Override
    public void onPause(Context context) {
        record("onPause");
    }

    @Override
    public void onDestroy(Context context) {
        record("onDestroy");
    }
}
