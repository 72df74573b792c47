/*
 * Lifecycle, banner show and hide, and consent-update calls that a banner ad implementation must
 * accept.
 */
package com.welbelia.common;

public interface GSIBannerAdManager {
    public void onStart();
    public void onStop();
    public void onPause();
    public void onResume();
    public void onDestroy();
    public void showBanner(int position);
    public void hideBanner();
    public void updateConsentState(int consent);
}
