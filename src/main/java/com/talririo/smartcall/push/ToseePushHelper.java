/*
 * Keeps every DID it is given and routes each one to one of two lazily created TOCO clients: FCM
 * once a token has been set, DPS before that. Per-client sets mean each DID gets at most one
 * registration task per client until clearDid. The tasks run later on a single background thread,
 * outside this object's lock.
 */
package com.talririo.smartcall.push;

import android.content.Context;
import android.text.TextUtils;

import com.ixretro.tocopush.TOCOPush;
import com.ixretro.tocopush.TOCOPushDPS;
import com.ixretro.tocopush.TOCOPushFCM;
import com.talririo.smartcall.utils.ContextUtils;
import com.lordario.SLog;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Push for Tosee (TOCO) devices, which do not push through the app server: each device DID is
 * subscribed at the TOCO push servers, with the app's FCM token when there is one
 * (TOCOPushFCM), else with a DPS token (TOCOPushDPS). Each DID is subscribed once per process;
 * clearDid makes the next addDid subscribe it again (after the device was set up anew).
 */
public class ToseePushHelper {
    /**
     * Push channel of a device; TOCO cameras are single-channel, channel 0.
     */
    private static final int DEFAULT_CHANNEL = 0;

    /**
     * Volatile for the double-checked creation in getInstance.
     */
    private static volatile ToseePushHelper instance;

    /**
     * Every DID ever added, in insertion order; clearDid leaves it here, so setupFCMToken still
     * subscribes it.
     */
    private final Set<String> dids = new LinkedHashSet<>();
    private final Set<String> fcmRegistered = new HashSet<>();
    private final Set<String> dpsRegistered = new HashSet<>();
    /** Registration tasks run one after another, off the caller's thread. */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private TOCOPushFCM pushFCM;
    private TOCOPushDPS pushDPS;

    public static ToseePushHelper getInstance() {
        if (instance == null) {
            synchronized (ToseePushHelper.class) {
                if (instance == null) {
                    instance = new ToseePushHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Returns 0 for any did.
     */
    public static int getCh(String did) {
        return DEFAULT_CHANNEL;
    }

    /**
     * Starts FCM push for Tosee devices with the app's Google token and subscribes every known
     * DID with it. The TOCO client keeps the first token it was given for the whole process.
     */
    public synchronized void setupFCMToken(Context context, String token) {
        if (TextUtils.isEmpty(token)) return;
        if (pushFCM == null) {
            pushFCM = TOCOPushFCM.getFCMInstance(context.getApplicationContext(), TOCOPush.getADN(), token);
            // Subscriptions queue behind the init on the client's own thread.
            pushFCM.tocoPushInit((success, ret) -> SLog.i("Tosee FCM push init " + success + " ret:" + ret));
        }
        // DIDs that were only subscribed through DPS before the token arrived get an FCM
        // registration too.
        for (String did : dids) {
            registerFcm(did);
        }
    }

    /**
     * Subscribes a Tosee device (by DID) unless it is already subscribed.
     */
    public synchronized void addDid(String did) {
        if (TextUtils.isEmpty(did)) return;
        // Kept even when the DID is already registered, so a later setupFCMToken covers it.
        dids.add(did);
        if (pushFCM != null) {
            registerFcm(did);
        } else {
            registerDps(did);
        }
    }

    /**
     * Forgets that the device was subscribed, so the next addDid subscribes it again.
     */
    public synchronized void clearDid(String did) {
        fcmRegistered.remove(did);
        dpsRegistered.remove(did);
    }

    private void registerFcm(String did) {
        // add returns false for a DID already in the set, so no second task is queued.
        if (fcmRegistered.add(did)) {
            // The task gets the client instance itself, not this helper.
            executor.execute(new RegisterToFcmTask(did, pushFCM));
        }
    }

    private void registerDps(String did) {
        // Created only when a DID arrives before any FCM token; ContextUtils supplies the context
        // because none is passed in.
        if (pushDPS == null) {
            pushDPS = TOCOPushDPS.getDPSInstance(ContextUtils.getContext());
            pushDPS.tocoPushInit((success, ret) -> SLog.i("Tosee DPS push init " + success + " ret:" + ret));
        }
        if (dpsRegistered.add(did)) {
            executor.execute(new RegisterDpsTask(did, pushDPS));
        }
    }
}
