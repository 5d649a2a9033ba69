/*
 * Gives idle tasks a context that may disappear. Subclasses still implement queueIdle and must
 * check getContext for null before they use it.
 */
package com.talririo.smartcall.idletask;

import android.content.Context;
import android.os.MessageQueue;

import java.lang.ref.WeakReference;

/**
 * Base of the tasks run when the looper goes idle (IdleManager). The context is held weakly, so
 * a task queued from a screen does not keep it alive.
 */
public abstract class BaseIdleHandler implements MessageQueue.IdleHandler {
    private final WeakReference<Context> contextRef;

    /**
     * Only a weak reference is kept, so the caller's strong reference decides how long the context
     * lives.
     */
    public BaseIdleHandler(Context context) {
        contextRef = new WeakReference<>(context);
    }

    /**
     * Null once the context has been collected.
     */
    public Context getContext() {
        return contextRef.get();
    }
}
