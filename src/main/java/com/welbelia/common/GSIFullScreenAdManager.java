/*
 * Implementations receive the host activity's lifecycle calls and the back press. They offer two
 * showAd forms, one naming a placement and one taking a landscape flag.
 */
package com.welbelia.common;

/**
 * Contract for a full-screen ad backend. Ad types and consent are passed as plain int codes.
 */
public interface GSIFullScreenAdManager {
    public void onStart();
    public void onStop();
    public void onPause();
    public void onResume();
    public void onDestroy();
    /**
     * Returns true when a showing ad took the back press.
     */
    public boolean onBackPressed();
    public void onAdFinished();
    public void showAd(int type, String placement);
    public void showAd(int type, boolean landscape);
    public void updateConsentState(int consent);
}
