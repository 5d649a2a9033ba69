/*
 * One step of device binding: it is given its session, started with optional arguments and
 * stopped, and as an IUpdListener it also receives each parsed UDP packet.
 */
package com.talririo.smartcall.bind;

import com.talririo.smartcall.engine.IUpdListener;

/**
 * One step of the device binding flow. The steps sit on the {@link AContext} state stack; the top
 * one is current, and each also hears the device's UDP replies.
 */
public interface IBindState extends IUpdListener {

    void setAContext(AContext context);

    void startAction(Object... args);

    void stopAction();
}
