/*
 * Stand-in for a banner ad network, which is not rebuilt here: it shows a plain placeholder banner
 * with the word "Ad" in the player's rootViewGroup, at the top for position 0 and at the bottom
 * for any other position.
 */
package com.welbelia.player.ads;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbelia.common.GSIBannerAdManager;
import com.welbelia.common.GSPlayerActivity;
import com.welbelia.player.GSGameWrapperActivity;

public class GSPlaceholderBannerAdManager extends GSPlaceholderAdManager implements GSIBannerAdManager {

    private TextView _banner;

    @Override
    public void onDestroy() {
        hideBanner();
    }

    @Override
    public void showBanner(final int position) {
        final GSGameWrapperActivity activity = (GSGameWrapperActivity) GSPlayerActivity.Instance;
        activity.runOnUiThread(() -> {
            removeBanner();
            _banner = new TextView(activity);
            _banner.setText("Ad");
            _banner.setTextColor(Color.BLACK);
            _banner.setBackgroundColor(Color.YELLOW);
            _banner.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120);
            params.addRule(position == 0 ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
            ((ViewGroup) activity.getRootViewGroup()).addView(_banner, params);
        });
    }

    @Override
    public void hideBanner() {
        GSPlayerActivity.Instance.runOnUiThread(this::removeBanner);
    }

    private void removeBanner() {
        if (_banner != null) {
            ((ViewGroup) _banner.getParent()).removeView(_banner);
            _banner = null;
        }
    }
}
