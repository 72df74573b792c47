/*
 * Stand-in for the in-app review API's task. It is made complete; each listener is called on the
 * main thread after it is added, as the store's would be.
 */
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<T> {

    private final T _result;

    public Task(T result) {
        _result = result;
    }

    public boolean isSuccessful() {
        return _result != null;
    }

    /**
     * Gives null for a failed task, where the library's getResult throws.
     */
    public T getResult() {
        return _result;
    }

    public Task<T> addOnCompleteListener(final OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }
}
