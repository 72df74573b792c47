/*
 * Compares the reported manufacturer and model strings to sort Amazon hardware into device types.
 * Both public checks first pass the manufacturer test and then match a model prefix.
 */
package com.welbelia.common;

import android.os.Build;

/**
 * Tells Amazon's devices apart by make and model.
 */
public class Amazon {

    /**
     * Whether the game takes input from the Fire TV remote. GSGameWrapperActivity sets it from the
     * GSFireTvRemoteSupported resource.
     */
    public static boolean _isFireTVRemoteSupported = false;

    private static boolean isAmazon() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * The manufacturer test ignores case, but startsWith does not, so a model of aft or kf does
     * not match.
     */
    public static boolean isFireTV() {
        return isAmazon() && Build.MODEL.startsWith("AFT");
    }

    public static boolean isKindleFire() {
        return isAmazon() && (Build.MODEL.startsWith("KF") || Build.MODEL.startsWith("Kindle Fire"));
    }
}
