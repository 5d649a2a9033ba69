/*
 * Static helper that closes the soft keyboard of whatever window the given view is attached to; it
 * keeps no state.
 */
package com.talririo.smartcall.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class ViewUtils {

    /**
     * Hides the soft keyboard of the window that holds view.
     */
    public static void hideImm(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null, and then the call is skipped.
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
