/*
 * Turns system connectivity and Wi-Fi broadcasts into callbacks on a shared listener list.
 * initNetworkMonitor registers the receiver and releaseNetworkMonitor removes it. A connectivity
 * broadcast reaches every listener only when the connected state changes, with the network type
 * and whether the app is in the background. Wi-Fi state goes only to listeners that implement
 * NetworkStateChangedListener1.
 */
package com.talririo.smartcall.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.util.concurrent.CopyOnWriteArrayList;

public class NetworkMonitor {
    private static NetworkMonitor sInstance;

    private CopyOnWriteArrayList<NetworkStateChangedListener> mNetworkStateListeners
            = new CopyOnWriteArrayList<>();

    private NetworkReceiver mNetworkReceiver = new NetworkReceiver();

    private static class NetworkReceiver extends BroadcastReceiver {
        /**
         * Starts false, so the first broadcast that reports a connection notifies listeners, while
         * a first one reporting no connection does not.
         */
        private boolean mConnected = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // EXTRA_NO_CONNECTIVITY is absent when a network exists, so the false default
                // reads as connected.
                boolean connected = !intent.getBooleanExtra(
                        ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                if (mConnected != connected) {
                    for (NetworkStateChangedListener l : getInstance().mNetworkStateListeners) {
                        l.onNetworkStateChanged(connected, NetUtil.getNetworkType(context),
                                AppBackgroundChecker.getInstance().isBackground());
                    }
                }
                // Saved after notifying, so the next broadcast is compared with this one; true
                // followed by true notifies only once.
                mConnected = connected;
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                NetworkInfo info = intent.getParcelableExtra(
                        WifiManager.EXTRA_NETWORK_INFO);
                if (info != null) {
                    boolean connected = info.isConnected();
                    // Wi-Fi broadcasts skip the change check: every one carrying network info
                    // reaches each NetworkStateChangedListener1, even when the state repeats.
                    for (NetworkStateChangedListener l : getInstance().mNetworkStateListeners) {
                        if (l instanceof NetworkStateChangedListener1) {
                            ((NetworkStateChangedListener1) l).onWiFiStateChanged(connected);
                        }
                    }
                }
            }
        }
    }

    private NetworkMonitor() { }

    public static NetworkMonitor getInstance() {
        if (sInstance == null) {
            synchronized (NetworkMonitor.class) {
                if (sInstance == null) {
                    sInstance = new NetworkMonitor();
                }
            }
        }
        return sInstance;
    }

    public void initNetworkMonitor(Context context) {
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // From Android 13 this flag stops the receiver from getting broadcasts sent by other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(mNetworkReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(mNetworkReceiver, intentFilter);
        }
    }

    /**
     * Needs an earlier initNetworkMonitor on the same Context; unregistering a receiver that is
     * not registered throws IllegalArgumentException.
     */
    public void releaseNetworkMonitor(Context context) {
        context.unregisterReceiver(mNetworkReceiver);
    }

    /**
     * addIfAbsent keeps one entry per listener, so a listener added twice is still called once per
     * event; the copy-on-write list lets a listener remove itself during a callback.
     */
    public void addNetworkStateListener(NetworkStateChangedListener l) {
        mNetworkStateListeners.addIfAbsent(l);
    }

    public void removeNetworkStateListener(NetworkStateChangedListener l) {
        mNetworkStateListeners.remove(l);
    }

    public interface NetworkStateChangedListener {
        void onNetworkStateChanged(boolean connected, int type, boolean background);
    }

    public interface NetworkStateChangedListener1 extends NetworkStateChangedListener {
        void onWiFiStateChanged(boolean connected);
    }
}
