/*
 * Every call returns a new placeholder manager, so each caller owns its instance and no other ad
 * backend is chosen at run time.
 */
package com.welbelia.common;

import com.welbelia.player.ads.GSPlaceholderBannerAdManager;
import com.welbelia.player.ads.GSPlaceholderFullScreenAdManager;

/**
 * Hands the player its ad managers.
 */
public class GSAdFactory {

    public static GSIFullScreenAdManager fullScreenAdManager() {
        return new GSPlaceholderFullScreenAdManager();
    }

    public static GSIBannerAdManager bannerAdManager() {
        return new GSPlaceholderBannerAdManager();
    }
}
