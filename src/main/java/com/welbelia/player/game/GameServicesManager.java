/*
 * Adds the Google Play Games provider by class name only when the activity reports support. It
 * then always initializes GameServices, so initialize runs even with no provider registered.
 */
package com.welbelia.player.game;

import com.welbelia.common.GSPlayerActivity;
import com.welbelia.common.GameServices;

/**
 * Registers the game-services providers that the player's resources enable, then initializes
 * them.
 */
public class GameServicesManager {

    public static final String GOOGLE_PLAY_GAMES = "googlePlayGames";

    public static void initialize(GSPlayerActivity activity) {
        if (activity.GooglePlayGameSupported()) {
            GameServices.addProvider(GOOGLE_PLAY_GAMES, "com.welbelia.player.game.GooglePlayGameServiceProvider");
        }
        GameServices.initialize();
    }
}
