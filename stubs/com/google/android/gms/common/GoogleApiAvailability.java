// Stand-in for Play services' GoogleApiAvailability (com.google.android.gms:play-services-base;
// the served AAR needs play-services-basement, not served here). The Firebase stand-ins play the
// part of Play services, so it reports them as available.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    /** ConnectionResult.SUCCESS */
    private static final int SUCCESS = 0;
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return SUCCESS;
    }
}
