/*
 * Holds a cloud token with its receive time and its account. valid decides whether the token can
 * be reused without another login.
 */
package com.talririo.smartcall.oss;

import android.text.TextUtils;

/**
 * A token issued by the cloud HTTP API (cloud-storage login or AI-service login), bound to the
 * account that was logged in when it was issued. Also the "data" of the login reply.
 */
public class CloudToken {
    /**
     * How long a token is trusted locally. The server does not send an expiry, so the app
     * renews the token after this time (or earlier when a page answers "ret 100").
     */
    public static final long VALID_TIME = 2 * 60 * 60 * 1000L;

    public String token;
    /** Time the token was received, in ms. */
    public long time;
    public String account;

    /**
     * True when the token is set, belongs to the given account and is younger than VALID_TIME.
     */
    public boolean valid(String account, long nowMs) {
        // TextUtils.equals treats two nulls as equal, so a token with a null account passes this
        // check when a null account is passed in.
        if (TextUtils.isEmpty(token) || !TextUtils.equals(this.account, account)) {
            return false;
        }
        // Example: time 1000 and nowMs 7201000 differ by exactly VALID_TIME (7200000), so the
        // check fails and the token counts as stale.
        return nowMs - time < VALID_TIME;
    }
}
