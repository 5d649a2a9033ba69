/*
 * Runs the customer-service feedback chat screen: it shows stored history, sends the user's text
 * and appends replies the server pushes back. onCreate binds the RecyclerView to the shared list,
 * asks the singleton presenter for unread messages, then loads history and the avatar on an io
 * thread and delivers them on the main thread. Every item sent or received in this session goes
 * into both list, which the adapter shows, and newList. onDestroy hands only newList to the
 * presenter to save, so history loaded from storage is not written again.
 */
package com.talririo.smartcall.activity.main;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talririo.jiafeigou.R;
import com.talririo.publicApi.Constants;
import com.talririo.publicApi.MsgpackMsg;
import com.talririo.smartcall.adapter.ChatAdapter;
import com.talririo.smartcall.base.BaseActivity;
import com.talririo.smartcall.entity.MsgChatItem;
import com.talririo.smartcall.entity.msg.MsgQueryFeedbackRsp;
import com.talririo.smartcall.entity.msg.req.MsgSendFeedbackReq;
import com.talririo.smartcall.oss.OssHelper;
import com.talririo.smartcall.presenter.FeedbackPresenter;
import com.talririo.smartcall.utils.PreferenceUtil;
import com.talririo.smartcall.utils.StringUtils;
import com.lordario.SLog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：客服聊天界面
 */
public class FeedbackChatActivity extends BaseActivity {

    private RecyclerView rvList;
    private EditText chatInput;
    private Button sendBtn;
    private ChatAdapter adapter;
    private FeedbackPresenter presenter;
    /**
     * The adapter holds this same instance, so each add must be followed by notifyDataSetChanged
     * for the view to catch up.
     */
    private ArrayList<MsgChatItem> list = new ArrayList<>();
    /**
     * Holds only items created or received since this screen opened; it is what gets saved in
     * onDestroy.
     */
    private ArrayList<MsgChatItem> newList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_feedback_chat);
        setTitle(R.string.FEEDBACK);
        chatInput = (EditText) findViewById(R.id.chat_input);
        sendBtn = (Button) findViewById(R.id.send_btn);
        rvList = (RecyclerView) findViewById(R.id.chat_list);

        adapter = new ChatAdapter(list, null, this);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        rvList.setAdapter(adapter);

        // Shared instance; this screen keeps it until onDestroy drops the reference.
        presenter = FeedbackPresenter.getInstance();
        presenter.flag = true;
        presenter.requestMsg();//请求未读消息
        // Both loads return at once; their results arrive later on the main thread in any order.
        loadData();//异步加载聊天记录
        loadAvator();//异步加载头像

        chatInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text enables sending, including whitespace only, for example a
                // single space.
                if (s.toString().isEmpty()) {
                    sendBtn.setEnabled(false);
                } else {
                    sendBtn.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //点击发送按钮就发送消息
        sendBtn.setOnClickListener(v -> {
            String e = chatInput.getText().toString();
            // Also stops a send when the field is empty.
            if (!e.isEmpty()) {
                MsgSendFeedbackReq msg = new MsgSendFeedbackReq();
                // Seconds, not milliseconds: 12345 ms becomes 12 after integer division.
                msg.time = System.currentTimeMillis() / 1000;
                msg.content = e;
                msg.isLog = false;
                msg.regType = OssHelper.getOssType();
                presenter.sendMsg(msg);

                // Shown at once, without waiting for the server; false here versus true on server
                // replies separates the two sides.
                MsgChatItem item = new MsgChatItem(e, System.currentTimeMillis() / 1000, false);
                newList.add(item);
                list.add(item);
                adapter.notifyDataSetChanged();
                rvList.scrollToPosition(list.size() - 1);
                // Clearing fires onTextChanged with empty text, which disables the button again.
                chatInput.setText("");
            }
        });
    }


    /**
     * 异步加载头像
     */
    private void loadAvator() {

        // Runs on the io thread because Glide's get() blocks until the 80x80 bitmap is ready.
        Observable.create(subscriber -> {
            try {
                boolean ThirdAccountMode = PreferenceUtil.getIsOtherLoginType(this);//是否是三方模式
                String url = "http://" + Constants.WEB_ADDR + ":" +
                        Constants.WEB_PORT + "/index.php?mod=client&act=photo" + "&sessid=" + PreferenceUtil.getSessionId(this);
                //三方登录且有三方头像时使用三方头像地址
                if (ThirdAccountMode && !PreferenceUtil.getIsLoginType(this) && !StringUtils.isEmptyOrNull(PreferenceUtil.getThirDswLoginPicUrl(this))) {
                    url = PreferenceUtil.getThirDswLoginPicUrl(this);
                }
                Bitmap bitmap = Glide.with(this).asBitmap()
                        .load(url)
                        .into(80, 80).get();
                subscriber.onNext(bitmap);
            } catch (Exception ex) {
                ex.printStackTrace();
                // Goes to the error handler below, which sets the avatar to null and redraws.
                subscriber.onError(ex);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    adapter.setAvator((Bitmap) o);
                    adapter.notifyDataSetChanged();
                }, throwable -> {
                    adapter.setAvator(null);
                    adapter.notifyDataSetChanged();
                });
    }

    /**
     * 异步加载聊天记录,数据库有数据就把数据显示出来
     */
    private void loadData() {

        Observable.create(subscriber -> {
            try {
                // If loading throws, the error is only logged and nothing is emitted, so the list
                // stays as it was.
                subscriber.onNext(presenter.loadDataFromBox());
            } catch (Exception e) {
                SLog.i("loadDataFromBox excetion  -->" + e);
                e.printStackTrace();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        o -> {
                            List<MsgChatItem> list1 = (List<MsgChatItem>) o;
                            // Added to list but not newList, so stored history is not saved a
                            // second time.
                            list.addAll(list1);

                            adapter.notifyDataSetChanged();
                            SLog.i("load chat data from objectbox success");
                        }, throwable -> SLog.i("load chat data from objectbox error"));
    }

    /**
     * 解析客服回复的消息
     */
    @Override
    public void handleMsgpackMsg(int msgType, MsgpackMsg.MsgHeader header) {
        super.handleMsgpackMsg(msgType, header);
        SLog.i("receive msgHeader" + header.msgId);
        if (header.msgId == 17101) {
            if (header != null) {
                Observable.create(s -> {
                    // This local list shadows the field; it is built off the main thread and only
                    // merged into the field on the main thread below.
                    List<MsgChatItem> list = new ArrayList<>();
                    MsgQueryFeedbackRsp msgQueryFeedbackRsp = (MsgQueryFeedbackRsp) header;
                    if (msgQueryFeedbackRsp.list != null && msgQueryFeedbackRsp.list.size() > 0) {
                        for (MsgQueryFeedbackRsp.MessageRsp msg : msgQueryFeedbackRsp.list) {

                            //普通文本
                            if (msg.getContent() != null && !msg.getContent().isEmpty()) {
                                // Text is trimmed and marked true as a received message.
                                list.add(new MsgChatItem(msg.getContent().trim(), msg.getTime(), true, null));
                            }
                            //图片路径,多张图片用逗号隔开
                            if (msg.getImgUrl() != null && !msg.getImgUrl().isEmpty()) {
                                // Each comma-separated URL becomes its own item with empty text,
                                // so "a.jpg,b.jpg" gives two image items with the same time, after
                                // any text item from the same message.
                                String[] str = msg.getImgUrl().split(",");
                                if (str.length > 0) {
                                    for (String url : str)
                                        list.add(new MsgChatItem("", msg.getTime(), true, url));
                                }
                            }
                        }
                        // Emitted only when the response has at least one message; an empty or
                        // null list appends nothing.
                        s.onNext(list);
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(o -> {
                            // Added to newList as well, so replies received here are saved in
                            // onDestroy.
                            newList.addAll((List<MsgChatItem>) o);
                            list.addAll((List<MsgChatItem>) o);
                            adapter.notifyDataSetChanged();
                            rvList.scrollToPosition(list.size() - 1);
                        }, throwable -> SLog.i("feeback new message unpack error!"));
            }
        } else if (msgType == 17103) {
            SLog.i("server received msg" + header.msgId);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The request is cancelled first, then this session's items are saved, and only then is
        // the presenter reference dropped.
        presenter.cancalReqMsg();
        presenter.saveData(newList);//直接保存到objectbox
        presenter = null;
    }
}
