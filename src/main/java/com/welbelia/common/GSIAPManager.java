/*
 * Chooses a billing provider once, from the name the player activity reports, creates it by
 * reflection and passes lifecycle calls and purchase requests to that single static instance.
 * initialize() does nothing while a provider exists, and onDestroy() clears it so that a later
 * initialize() builds a fresh one. Each forwarding method first checks the provider for null. Buy,
 * consume and restore also wait until the provider reports itself initialized. requestPurchaseData
 * turns a 1-based row range of the purchase table into an array of item ids, or raises
 * InAppPurchaseDataNotAvailable when there is no provider.
 */
package com.welbelia.common;

import android.content.Intent;
import android.util.Log;

import java.util.List;
import java.util.Vector;

public class GSIAPManager {

    private static final String LOG_TAG = "GSIAP";

    /**
     * Shared by all static methods: null until initialize() succeeds, and null again after
     * onDestroy().
     */
    private static IGSIAPProvider _provider;

    public static void initialize() {
        if (_provider != null) {
            return;
        }

        String providerString = GSPlayerActivity.Instance.GetIAPProviderName();
        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            Log.d(LOG_TAG, "Provider String: " + (providerString != null ? providerString : "null"));
        }
        if (providerString != null && !providerString.isEmpty()) {
            String iapProviderClassString = null;
            // Matching ignores case, so "Amazon" also selects this class; any name other than
            // amazon or google leaves the class string null.
            if ("amazon".equalsIgnoreCase(providerString)) {
                if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                    Log.d(LOG_TAG, "Amazon IAP Provider chosen");
                }
                iapProviderClassString = "com.welbelia.player.AmazonInAppPurchase";
            } else if ("google".equalsIgnoreCase(providerString)) {
                if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                    Log.d(LOG_TAG, "Google IAP Provider chosen");
                }
                iapProviderClassString = "com.welbelia.player.GoogleBillingInAppPurchase";
            }
            if (iapProviderClassString != null) {
                Class<?> iapProviderClass = null;
                try {
                    // Loading by name keeps both provider classes out of compile-time references;
                    // an absent class is caught and logged, and _provider stays null.
                    iapProviderClass = Class.forName(iapProviderClassString);
                    if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                        Log.d(LOG_TAG, "Class Found? " + Boolean.toString(iapProviderClass != null));
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Unable to find IAP Provider Class: " + iapProviderClassString);
                    Log.e(LOG_TAG, e.toString());
                }
                if (iapProviderClass != null) {
                    try {
                        // Needs a public no-argument constructor and a class implementing
                        // IGSIAPProvider; a failing constructor or cast is caught and leaves
                        // _provider null.
                        _provider = (IGSIAPProvider)iapProviderClass.getConstructor().newInstance();
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "Unable to create IAP provider class: " + providerString);
                    }
                } else {
                    Log.e(LOG_TAG, "Unknown IAP provider requested: " + iapProviderClassString);
                }
            } else {
                Log.e(LOG_TAG, "Unknown IAP provider requested: " + iapProviderClassString);
            }
        }
    }

    public static void onResume() {
        if (_provider != null) {
            _provider.onResume();
        }
    }

    public static void onPause() {
        if (_provider != null) {
            _provider.onPause();
        }
    }

    public static void onStop() {
        if (_provider != null) {
            _provider.onStop();
        }
    }

    public static void onDestroy() {
        if (_provider != null) {
            _provider.onDestroy();
            // Clearing the field lets a later initialize() create a new provider instead of
            // returning early.
            _provider = null;
        }
    }

    /**
     * Returns false with no provider; otherwise returns the provider's own answer.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (_provider != null) {
            return _provider.onActivityResult(requestCode, resultCode, data);
        }
        return false;
    }

    public static boolean getIsInitialized() {
        // True only when a provider exists and it also reports itself ready.
        return _provider != null && _provider.getIsInitialized();
    }

    public static String getIapProviderName() {
        return GSPlayerActivity.Instance.GetIAPProviderName();
    }

    public static IGSIAPProvider getIapProvider() {
        return _provider;
    }

    /**
     * Ignored without notice when there is no provider or it is not yet initialized; no event is
     * raised.
     */
    public static void buyItem(String sku) {
        if (_provider != null && _provider.getIsInitialized()) {
            _provider.buyItem(sku);
        }
    }

    public static void consumeItem(String id) {
        if (_provider != null && _provider.getIsInitialized()) {
            _provider.consumeItem(id);
        }
    }

    public static void requestPurchaseData(int rangeStart, int rangeEnd) {
        if (_provider != null) {
            // incoming range is 1-based
            --rangeStart;
            // Example: a request for 2 to 5 on a 10-row table gives start 1 and an exclusive end
            // of 4, so indexes 1, 2 and 3 are read.
            --rangeEnd;
            final int purchaseTableLength = GSPurchaseTable.NumberOfRows();
            if(rangeStart < 0) rangeStart = 0;
            // A start past the end of the table returns without calling the provider and without
            // raising any event.
            if(rangeStart >= purchaseTableLength) return;
            // A negative end or one beyond the table means read to the end; a requested end of 0
            // becomes -1 here and so covers every remaining row.
            if(rangeEnd > purchaseTableLength || rangeEnd < 0) {
                rangeEnd = purchaseTableLength;
            }
            List<String> skus = new Vector<String>();
            for(int i = rangeStart; i < rangeEnd; ++i) {
                final String sku = GSPurchaseTable.ItemId(i);
                // Rows with no id are skipped, so the array can be shorter than the range.
                if(sku != null && !sku.isEmpty()) {
                    skus.add(sku);
                }
            }
            _provider.requestPurchaseData(skus.toArray(new String[0]));
        } else {
            // With no provider the game is told through an event that no purchase data will
            // arrive.
            GSPlayerActivity.Instance.getRenderer().threadSafeRaiseEvent("InAppPurchaseDataNotAvailable", null, 0);
        }
    }

    public static void restorePurchases() {
        if (_provider != null && _provider.getIsInitialized()) {
            _provider.restorePurchases();
        }
    }

}
