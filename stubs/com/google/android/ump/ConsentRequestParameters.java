// Stand-in for Google's User Messaging Platform consent SDK (com.google.android.ump:user-messaging-platform), which no registry here serves. Consent is never required here.
package com.google.android.ump;

/**
 * Parameters of a consent information update, built with {@link Builder}.
 */
public class ConsentRequestParameters {

    private ConsentRequestParameters() {
    }

    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
