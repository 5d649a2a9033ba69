/*
 * Gives this package's code one static way to reach the application Context, read from AppContext
 * again on every call.
 */
package com.talririo.smartcall.utils;

import android.content.Context;

import com.talririo.smart.base.utils.AppContext;

/**
 * The application context. It is the one held by {@link AppContext}, which the Application sets
 * with {@code AppContext.init} before anything reads it.
 */
public class ContextUtils {

    public static Context getContext() {
        return AppContext.INSTANCE.getContext();
    }
}
