/*
 * Holds outgoing byte arrays in FIFO order until sendQueueMsg drains them, handing each one to
 * JniPlay.SendBytes. getInstance builds one shared instance lazily, although the public
 * constructor still allows separate ones.
 */
package com.talririo.smartcall.engine;

import com.talririo.publicApi.JniPlay;
import com.lordario.SLog;

import java.util.concurrent.ConcurrentLinkedQueue;

public class UnSendQueue {
    private ConcurrentLinkedQueue<byte[]> mQueue;
    private static  UnSendQueue instance;
    public UnSendQueue(){
        mQueue = new ConcurrentLinkedQueue<>();
    }

    public static UnSendQueue getInstance(){
        if(instance==null){
            synchronized (UnSendQueue.class){
                if(instance==null){
                    instance = new UnSendQueue();
                }
            }
        }
        return instance;
    }

    public void clear(){
        try {
            mQueue.clear();
        }catch (Exception e){
            e.printStackTrace();
            SLog.e("clear error:"+e.getMessage());
        }
    }

    /**
     * Null input is ignored, so a null can never be queued.
     */
    public void addQueue(byte[] bytes){
        if(bytes!=null){
            try {
                mQueue.offer(bytes);
            }catch (Exception e){
                e.printStackTrace();
                SLog.e("addQueue error:"+e.getMessage());
            }
        }
    }

    /**
     * Returns null when the queue is empty.
     */
    public byte[] pollBytes(){
        try {
            return mQueue.poll();
        }catch (Exception e){
            e.printStackTrace();
            SLog.e("pollBytes error:"+e.getMessage());
        }
        return null;
    }

    /**
     * ConcurrentLinkedQueue.size walks the whole queue, so the count may change while it runs.
     */
    public int  remainCount(){
        return  mQueue.size();
    }

    /**
     * The loop ends only when poll returns null, so arrays added during the loop are sent as well.
     * An exception from SendBytes stops the loop and leaves the rest queued.
     */
    public void sendQueueMsg(){
        while (true) {
            byte[] bytes = mQueue.poll();
            if(bytes==null){
                break;
            }
            JniPlay.SendBytes(bytes);
        }
    }
}
