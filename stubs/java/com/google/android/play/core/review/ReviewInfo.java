/*
 * Stand-in for the in-app review API's ReviewInfo: no store runs here, so it holds nothing.
 */
package com.google.android.play.core.review;

/**
 * Holds nothing, unlike the library's abstract, parcelable ReviewInfo.
 */
public class ReviewInfo {
}
