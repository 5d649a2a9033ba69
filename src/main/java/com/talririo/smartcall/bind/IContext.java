/*
 * The binding session as its states see it: the shared UDP client, the Android context, a keyed
 * cache and state removal, plus the callbacks through which states report progress.
 */
package com.talririo.smartcall.bind;

import android.content.Context;

import com.talririo.smartcall.engine.ClientUDP;

/**
 * What a bind state sees of the binding session.
 */
public interface IContext {

    ClientUDP getClientUdp();

    Context getContext();

    Object getCache(String key);

    boolean removeState(IBindState state);

    IContext getAContext();

    /** Starts the current (top) state. */
    void start();

    /**
     * Told by the states how they went.
     */
    interface ActionListener {
        void onDoAction(IBindState state, Object result);

        void onActionFailed(IBindState state, int code);

        void onActionStart(IBindState state);
    }
}
