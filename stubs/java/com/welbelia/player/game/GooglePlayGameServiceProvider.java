/*
 * Stand-in for Google Play Games, whose sign-in and servers are not rebuilt here. It keeps the best
 * score of each leaderboard and the progress of each achievement on the device, as far as the
 * player's resources enable them, and shows them in a plain dialog.
 */
package com.welbelia.player.game;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.welbelia.common.GSPlayerActivity;
import com.welbelia.common.GameServiceProvider;

import java.util.Map;
import java.util.TreeMap;

public class GooglePlayGameServiceProvider implements GameServiceProvider {

    private final Map<String, Long> _scores = new TreeMap<String, Long>();
    private final Map<String, Float> _achievements = new TreeMap<String, Float>();
    private boolean _ready = false;
    private boolean _toastsEnabled = true;
    private int _popUpGravity = Gravity.TOP;

    @Override
    public void initialize() {
        // The service becomes ready at once, with no sign-in or connection, whereas Google Play
        // Games services can be used only after the player signs in.
        _ready = true;
    }

    @Override public void onPause() { }
    @Override public void onResume() { }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(LOG_TAG, "onActivityResult(" + requestCode + ", " + resultCode + ")");
    }

    @Override
    public boolean getIsServiceReady() {
        return _ready;
    }

    @Override
    public synchronized void submitLeaderboardScore(String name, long score) {
        if (GSPlayerActivity.Instance.UsesGooglePlayGameLeaderboards()) {
            _scores.merge(name, score, Math::max);
        }
    }

    @Override
    public synchronized void showLeaderboardsOverlay() {
        show("Leaderboards", _scores);
    }

    @Override
    public synchronized void updateAchievementProgress(final String name, float percentComplete) {
        if (GSPlayerActivity.Instance.UsesGooglePlayGameAchievements()) {
            final float progress = _achievements.merge(name, percentComplete, Math::max);
            if (_toastsEnabled) {
                GSPlayerActivity.Instance.runOnUiThread(() -> {
                    Toast toast = Toast.makeText(GSPlayerActivity.Instance, name + ": " + progress + "%", Toast.LENGTH_SHORT);
                    toast.setGravity(_popUpGravity, 0, 0);
                    toast.show();
                });
            }
        }
    }

    @Override
    public synchronized void showAchievementsOverlay() {
        show("Achievements", _achievements);
    }

    @Override
    public synchronized void resetAchievements() {
        _achievements.clear();
    }

    @Override
    public void setToastsEnabled(boolean enabled) {
        _toastsEnabled = enabled;
    }

    /**
     * "top", "bottom" or "center", in any case; anything else keeps the last location.
     */
    @Override
    public void setPopUpLocation(String gravity) {
        if ("top".equalsIgnoreCase(gravity)) {
            _popUpGravity = Gravity.TOP;
        } else if ("bottom".equalsIgnoreCase(gravity)) {
            _popUpGravity = Gravity.BOTTOM;
        } else if ("center".equalsIgnoreCase(gravity)) {
            _popUpGravity = Gravity.CENTER;
        }
    }

    private void show(final String title, Map<String, ?> values) {
        final StringBuilder text = new StringBuilder();
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            text.append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
        }
        GSPlayerActivity.Instance.runOnUiThread(() ->
            new AlertDialog.Builder(GSPlayerActivity.Instance).setTitle(title).setMessage(text.toString()).setPositiveButton("OK", null).show());
    }
}
