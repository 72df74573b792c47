/*
 * Part of the ad-network stand-ins: what the placeholder banner and full-screen managers share.
 * They keep the last consent code they were given; there is no network to start or stop.
 */
package com.welbelia.player.ads;

public abstract class GSPlaceholderAdManager {

    private int _consentState;

    public int getConsentState() {
        return _consentState;
    }

    public void onStart() { }
    public void onStop() { }
    public void onPause() { }
    public void onResume() { }

    public void updateConsentState(int consent) {
        _consentState = consent;
    }
}
