/*
 * Stand-in for the in-app review API's ReviewManager: the review flow is requested and completes;
 * no store runs here.
 */
package com.google.android.play.core.review;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {

    public Task<ReviewInfo> requestReviewFlow() {
        // Always succeeds, unlike the library's request, which can fail.
        return new Task<ReviewInfo>(new ReviewInfo());
    }
}
