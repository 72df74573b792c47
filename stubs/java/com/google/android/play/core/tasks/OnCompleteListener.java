/*
 * Stand-in for the in-app review API's task listener (the served review library returns another
 * Task type, and no store runs here).
 */
package com.google.android.play.core.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
