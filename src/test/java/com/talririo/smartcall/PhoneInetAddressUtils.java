/*
 * Robolectric shadow for libcore.net.InetAddressUtils. It treats a string as a numeric address
 * only if it looks like an address literal, and returns null for host names instead of resolving
 * them.
 */
package com.talririo.smartcall;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The phone's libcore takes only address literals as numeric addresses; Robolectric's own shadow resolves names, so a
 * host name would count as an address (the storage SDK then sends no Host for it). Named in robolectric.properties.
 */
@Implements(className = "libcore.net.InetAddressUtils", isInAndroidSdk = false)
public class PhoneInetAddressUtils {

    @Implementation
    protected static InetAddress parseNumericAddressNoThrow(String address) {
        if (address == null || !(address.contains(":") || address.matches("[0-9.]+"))) {
            return null;
        }
        try {
            // For a literal, getByName parses it and does no name lookup. Anything it rejects
            // gives null, as a no-throw method must.
            return InetAddress.getByName(address);
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
