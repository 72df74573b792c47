package com.welbelia.common;

import android.content.Context;

/**
 * Interface for analytics provider.
 */
public interface IGSAnalyticsProvider
{
    /**
     * Update consent status
     */
    public void updateConsentState( int userStatus );
    
    /**
     * Called when a score is posted.
     */
    public void trackPostScore(String gameID, String playerID, int score);

    /**
     * Called when a purchase is made.
     */
    public void trackPurchase( String id, String name, String category, int price, String currency, String store, String date, String saleID );

    /**
     * Called on a scene change.
     * @param fromSceneName The scene being left.
     * @param toSceneName The scene being entered.
     */
    public void trackSceneChange( String fromSceneName, String toSceneName );

    /**
     * Called when updating the achievement progress.
     */
    public void trackUpdateAchievement( String achievementID, String playerID, int score );

    /**
     * Used for tracking when a consumable item is given to a player
     */
    public void trackMintConsumable(String actorID, int count, String currency, String reason);

    /**
     * Used for tracking when a consumable item is taken from a player
     */
    public void trackSinkConsumable(String actorID, int count, String currency, String reason);

    /**
     * Called when an ad is clicked.
     */
    public void trackAdClicked( String sceneName, String bannerID, String userID );

    /**
     * Called when an error occurs
     */
    public void trackError(String content);

    //ad tracking methods
    public void trackAdClosed( String environmentName, String placementID, String sessionID );
    /**
     * These ad callbacks take an environment name, placement ID and session ID. trackAdRewarded
     * takes no environment name.
     */
    public void trackAdShown( String environmentName, String placementID, String sessionID );
    public void trackAdLoadFailed( String environmentName, String placementID, String sessionID );
    public void trackAdDisplayFailed( String environmentName, String placementID, String sessionID );
    public void trackAdRewarded( String placementID, String sessionID );

    /**
     * Generic named event, reported together with the scene it occurred in.
     */
    public void trackEvent( String eventName, String sceneName );

    /**
     * Named after the activity lifecycle callbacks. Each one receives a Context.
     */
    public void onCreate( Context context );
    public void onStart( Context context );
    public void onStop( Context context );
    public void onResume( Context context );
    public void onPause( Context context );
    public void onDestroy( Context context );
}
