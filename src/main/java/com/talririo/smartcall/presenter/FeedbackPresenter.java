/*
 * Sends feedback messages over MyApp's request channel, polls for new feedback on a background
 * thread, and keeps chat items in an ObjectBox box. getInstance lazily creates one shared
 * presenter. Each time it is called, it rebinds the static box if MyApp reports a store.
 * requestMsg starts the polling loop and cancalReqMsg stops it through the shared flag.
 * loadDataFromBox returns an empty list when no box is bound, and saveData stores nothing in that
 * case.
 */
package com.talririo.smartcall.presenter;

import com.talririo.smartcall.base.MyApp;
import com.talririo.smartcall.entity.MsgChatItem;
import com.talririo.smartcall.entity.msg.req.MsgSendFeedbackReq;
import com.talririo.smartcall.entity.msg.req.MsggetFeedbackReq;
import com.talririo.smartcall.utils.ThreadPoolUtils;
import com.lordario.SLog;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class FeedbackPresenter {
    static FeedbackPresenter presenter;
    /**
     * Static and volatile, so the poll loop always reads the latest timestamp. It spaces requests
     * at least 10000 ms apart.
     */
    private static volatile long lastHeartBeat = 0L;
    private static Box<MsgChatItem> msgItemBox;
    public class RequestMsgTask extends TimerTask {

        protected RequestMsgTask() {
        }

        @Override
        public void run() {

        }
    }

    RequestMsgTask task;
    /**
     * The poll loop runs while this is true, and cancalReqMsg sets it false. Nothing in this class
     * sets it back to true, so a requestMsg call after cancalReqMsg ends its loop on the first
     * check.
     */
    public boolean flag = true;
    Runnable runnable;

    public static FeedbackPresenter getInstance() {

        if (MyApp.boxStore() != null) {
            // Rebinds on every call, so a presenter created before the store existed still picks
            // up the box later.
            msgItemBox = BoxStore.getDefault().boxFor(MsgChatItem.class);
        }
        if (presenter == null) {
            presenter = new FeedbackPresenter();
        }
        return presenter;
    }


    public void sendMsg(MsgSendFeedbackReq msg) {
        //send msg to service
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            try {
                MyApp.wsRequest(msg.toBytes());
                SLog.i("send FeedbackPresenter complete-->" + msg.toString());
                emitter.onComplete();
            } catch (Exception e) {
                SLog.i("catch exceptionsend FeedbackPresenter error -->");
                e.printStackTrace();
            }

        }).subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * 在新线程里循环执行，每隔10秒请求一次新消息，直到flag被置为false
     */
    public void requestMsg() {

        ThreadPoolUtils.execute(runnable = () -> {
            while (flag) {
                // Checks the clock on every pass and sends only when more than 10 s have passed.
                // For example, if the last request went out at 20000 ms, the next one goes out
                // once now exceeds 30000 ms.
                if (System.currentTimeMillis() - lastHeartBeat > 10000) {
                    lastHeartBeat = System.currentTimeMillis();
                    MsggetFeedbackReq req = new MsggetFeedbackReq();
                    MyApp.wsRequest(req.toBytes());
                    SLog.i("request new message-->" + req.toString());
                }
            }
        });
    }

    public void cancalReqMsg() {
        flag = false;
        if (runnable != null) {
            // Clearing the reference does not stop the loop; only the flag above does.
            runnable = null;
        }

    }


    public List<MsgChatItem> loadDataFromBox() {
        return msgItemBox != null ? msgItemBox.getAll() : new ArrayList<MsgChatItem>();
    }

    public void saveData(List<MsgChatItem> chatItems) {
        //save the data to localdata
        ThreadPoolUtils.execute(() -> {
            for (MsgChatItem chatItem : chatItems) {
                // Items are put one by one on a pool thread while the list is iterated, so the
                // caller's list must not change meanwhile.
                if (msgItemBox != null) msgItemBox.put(chatItem);
            }
        });
    }

}
