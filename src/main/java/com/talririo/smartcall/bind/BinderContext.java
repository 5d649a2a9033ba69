/*
 * A binding session whose start hands control to the current state by calling its startAction with
 * no arguments.
 */
package com.talririo.smartcall.bind;

import android.content.Context;

/**
 * The binding session used by the add-device screens.
 */
public class BinderContext extends AContext {

    public BinderContext(Context context) {
        super(context);
    }

    @Override
    public void start() {
        IBindState state = getCurrentState();
        // With no current state, start does nothing.
        if (state != null) {
            state.startAction();
        }
    }
}
