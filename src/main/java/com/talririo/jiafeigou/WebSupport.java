/*
 * Binder interface for the account-deactivation screens: Stub attaches itself under a fixed
 * descriptor, and asInterface finds that object again through queryLocalInterface, so a client
 * calls the service's methods directly.
 */
package com.talririo.jiafeigou;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The interface engine.MyService offers to bound screens for the account deactivation (written
 * by hand in the form the aidl tool gives; the service runs in the app's process, so the binder
 * is always the local Stub).
 */
public interface WebSupport extends IInterface {

    /** Whether the account signed in through a third party (no password, no code check). */
    boolean isOtherLoginType() throws RemoteException;

    /** Whether any device is still bound to the account. */
    boolean hasDevice() throws RemoteException;

    /**
     * Sends a deactivation request by its msg id: 16016 (send the verification code, answered by
     * 16017) or 16014 (deactivate the account, answered by 16015). The answer comes back through
     * SupportService's callbacks.
     */
    void setRequestByMain(int msgId) throws RemoteException;

    /** The user has read that the account is gone: ends the login. */
    void logoutConfirm() throws RemoteException;

    abstract class Stub extends Binder implements WebSupport {
        /**
         * Key shared by attachInterface and queryLocalInterface; the two must agree, or
         * asInterface returns null.
         */
        private static final String DESCRIPTOR = "com.talririo.jiafeigou.WebSupport";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The WebSupport behind a binder from onServiceConnected, or null when the binder is not
         * one.
         */
        public static WebSupport asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface only finds an interface attached in the same process; a binder
            // from elsewhere, or one attached under another descriptor, yields null.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof WebSupport ? (WebSupport) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
