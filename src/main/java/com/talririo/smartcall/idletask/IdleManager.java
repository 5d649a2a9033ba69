/*
 * Adds each given idle handler to the calling thread's message queue. It does nothing when no
 * queue is returned or no handler is passed.
 */
package com.talririo.smartcall.idletask;

import android.os.Looper;
import android.os.MessageQueue;

public class IdleManager {

    public static void launchIdleHandler(MessageQueue.IdleHandler... idleTask) {
        MessageQueue messageQueue = Looper.myQueue();
        if (messageQueue == null)
            return;

        if (idleTask == null || idleTask.length == 0)
            return;

        for (MessageQueue.IdleHandler handler : idleTask) {
            messageQueue.addIdleHandler(handler);
        }
    }
}
