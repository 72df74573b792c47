/*
 * Contract that GameServices uses to send lifecycle events, activity results, scores and
 * achievement progress to each provider, and to route overlay and readiness queries.
 */
package com.welbelia.common;

import android.content.Intent;

public interface GameServiceProvider {
    String LOG_TAG = "GSAnalytics";

    // Lifecycle methods
    void initialize();
    void onPause();
    void onResume();
    void onActivityResult(int requestCode, int resultCode, Intent data);
    boolean getIsServiceReady();

    // Leaderboard methods
    void submitLeaderboardScore(String name, long score);
    void showLeaderboardsOverlay();

    // Achievement methods
    void updateAchievementProgress(String name, float percentComplete);
    void showAchievementsOverlay();

    void resetAchievements();
    void setToastsEnabled(boolean enabled);
    void setPopUpLocation(String gravity);
}
