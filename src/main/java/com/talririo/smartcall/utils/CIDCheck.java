/*
 * Tells whether a cid falls in the range marked by UCOS_CID_PREFIX. A null or empty cid never
 * does; for example "1012" does and "2010" does not.
 */
package com.talririo.smartcall.utils;

import android.text.TextUtils;

/**
 * Checks on a device cid string.
 */
public class CIDCheck {

    /**
     * Cid range of the first-generation cameras that run uC/OS (firmware JFG1W-*).
     */
    private static final String UCOS_CID_PREFIX = "10";

    public static boolean isUcos(String cid) {
        return !TextUtils.isEmpty(cid) && cid.startsWith(UCOS_CID_PREFIX);
    }
}
