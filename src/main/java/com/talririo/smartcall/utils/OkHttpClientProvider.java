/*
 * Process-wide singleton whose client() forwards every call to OkHttpProvider, so all callers use
 * whatever client that provider returns.
 */
package com.talririo.smartcall.utils;

import com.talririo.smart.base.OkHttpProvider;

import okhttp3.OkHttpClient;

/**
 * Hands out the app's one shared OkHttpClient, the one built by smart.base.OkHttpProvider.
 */
public class OkHttpClientProvider {

    private static final OkHttpClientProvider sInstance = new OkHttpClientProvider();

    private OkHttpClientProvider() {
    }

    public static OkHttpClientProvider getInstance() {
        return sInstance;
    }

    public OkHttpClient client() {
        return OkHttpProvider.INSTANCE.okhttp();
    }
}
