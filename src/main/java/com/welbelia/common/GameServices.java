/*
 * Static registry of game service providers keyed by name, each built by reflection from a class
 * name. Broadcast calls (lifecycle, scores, achievements, settings) reach every provider in key
 * order. Overlays and readiness without a key go only to the provider whose key sorts first; the
 * keyed versions go to that provider or do nothing.
 */
package com.welbelia.common;

import android.content.Intent;
import android.util.Log;

import java.util.TreeMap;

public class GameServices {
    final private static String LOG_TAG = "GSGameServices";
    /**
     * Sorted keys make firstKey the default provider; adding an existing key replaces its
     * provider.
     */
    private static TreeMap<String, GameServiceProvider> _providers = new TreeMap<String, GameServiceProvider>();

    public static void addProvider(String providerKey, String providerClass) {
        try {
            // Invokes whichever public constructor is reported first, with no arguments; any
            // failure is logged and leaves the key's previous entry, if any.
            GameServiceProvider provider = (GameServiceProvider)Class.forName(providerClass).getConstructors()[0].newInstance();
            _providers.put(providerKey, provider);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Unable to create game service provider for '" + providerKey + "'' with <" + providerClass + "> - " + e.getLocalizedMessage());
        }
    }

    /**
     * Providers added after this call are not initialized here.
     */
    public static void initialize() {
        for (GameServiceProvider provider : _providers.values())
            provider.initialize();
    }

    public static void onPause() {
        for (GameServiceProvider provider : _providers.values())
            provider.onPause();
    }

    public static void onResume() {
        for (GameServiceProvider provider : _providers.values())
            provider.onResume();
    }

    // Reports the readiness of the first provider
    public static boolean getIsServiceReady() {
        // firstKey throws on an empty map, so report false instead.
        if (_providers.isEmpty())
            return false;
        String providerKey = _providers.firstKey();
        return _providers.get(providerKey).getIsServiceReady();
    }

    public static boolean getIsServiceReady(String providerKey) {
        GameServiceProvider provider = _providers.get(providerKey);
        // An unknown key gives false.
        return provider != null && provider.getIsServiceReady();
    }

    public static void submitLeaderboardScore(String name, long score) {
        for (GameServiceProvider provider : _providers.values())
            provider.submitLeaderboardScore(name, score);
    }

    public static void showLeaderboardsOverlay() {
        if (!_providers.isEmpty()) {
            String providerKey = _providers.firstKey();
            _providers.get(providerKey).showLeaderboardsOverlay();
        }
    }

    /**
     * An unknown key is ignored.
     */
    public static void showLeaderboardsOverlay(String providerKey) {
        if (_providers.containsKey(providerKey))
            _providers.get(providerKey).showLeaderboardsOverlay();
    }

    public static void updateAchievementProgress(String name, float percentComplete) {
        for (GameServiceProvider provider : _providers.values())
            provider.updateAchievementProgress(name, percentComplete);
    }

    public static void showAchievementsOverlay() {
        if (!_providers.isEmpty()) {
            String providerKey = _providers.firstKey();
            _providers.get(providerKey).showAchievementsOverlay();
        }
    }

    public static void showAchievementsOverlay(String providerKey) {
        if (_providers.containsKey(providerKey))
            _providers.get(providerKey).showAchievementsOverlay();
    }

    public static void resetAchievements() {
        for (GameServiceProvider provider : _providers.values())
            provider.resetAchievements();
    }

    public static void setPopUpLocation(String gravity) {
        for (GameServiceProvider provider : _providers.values())
            provider.setPopUpLocation(gravity);
    }

    public static void setToastsEnabled(boolean enabled) {
        for (GameServiceProvider provider : _providers.values())
            provider.setToastsEnabled(enabled);
    }

    /**
     * Every provider receives every result, whatever the request code.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (GameServiceProvider provider : _providers.values())
            provider.onActivityResult(requestCode, resultCode, data);
    }
}
