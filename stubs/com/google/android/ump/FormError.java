// Stand-in for Google's User Messaging Platform consent SDK (com.google.android.ump:user-messaging-platform), which no registry here serves. Consent is never required here.
package com.google.android.ump;

/**
 * Why a consent request or form failed: an error code and a message.
 */
public class FormError {
    /** The call was not valid in the current state (e.g. a form that is not required). */
    static final int INVALID_OPERATION = 3;

    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
