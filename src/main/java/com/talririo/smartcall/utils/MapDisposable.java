/*
 * Tracks disposables by string key so a caller can cancel a whole group with clear. After clear
 * the map is empty and can be reused.
 */
package com.talririo.smartcall.utils;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.disposables.Disposable;

/**
 * Keeps at most one Disposable per key: adding under a key disposes the one held before, so a
 * repeated request cancels the previous one.
 */
public class MapDisposable {

    private final Map<String, Disposable> mDisposables = new HashMap<>();

    public synchronized void addDisposable(String key, Disposable disposable) {
        Disposable old = mDisposables.put(key, disposable);
        // Adding the same instance again keeps it alive, and an old one that is already disposed
        // is left alone.
        if (old != null && old != disposable && !old.isDisposed()) {
            old.dispose();
        }
    }

    public synchronized void clear() {
        for (Disposable disposable : mDisposables.values()) {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
        }
        mDisposables.clear();
    }
}
