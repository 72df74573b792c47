/*
 * Stand-in for a full-screen ad network, which is not rebuilt here: it shows a plain full-screen
 * placeholder over the game, "Rewarded ad" for type 2 and "Interstitial ad" for any other type,
 * until a tap or the back key closes it; closing reports the ad finished to the player.
 */
package com.welbelia.player.ads;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welbelia.common.GSIFullScreenAdManager;
import com.welbelia.common.GSPlayerActivity;

public class GSPlaceholderFullScreenAdManager extends GSPlaceholderAdManager implements GSIFullScreenAdManager {

    private TextView _ad;

    @Override
    public void onDestroy() {
        onAdFinished();
    }

    @Override
    public void showAd(int type, String placement) {
        show(type);
    }

    @Override
    public void showAd(int type, boolean landscape) {
        show(type);
    }

    private void show(final int type) {
        final GSPlayerActivity activity = GSPlayerActivity.Instance;
        activity.runOnUiThread(() -> {
            if (_ad != null) {
                return;
            }
            _ad = new TextView(activity);
            _ad.setText(type == 2 ? "Rewarded ad" : "Interstitial ad");
            _ad.setTextColor(Color.WHITE);
            _ad.setBackgroundColor(Color.rgb(0x40, 0x20, 0x80));
            _ad.setGravity(Gravity.CENTER);
            _ad.setOnClickListener(view -> activity.onAdFinished());
            activity.addContentView(_ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        });
    }

    @Override
    public boolean onBackPressed() {
        if (_ad == null) {
            return false;
        }
        GSPlayerActivity.Instance.onAdFinished();
        return true;
    }

    /**
     * Called by the player once the game is told the ad finished: the placeholder goes.
     */
    @Override
    public void onAdFinished() {
        if (_ad != null) {
            ((ViewGroup) _ad.getParent()).removeView(_ad);
            _ad = null;
        }
    }
}
