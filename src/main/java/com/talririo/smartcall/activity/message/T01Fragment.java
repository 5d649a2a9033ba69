/*
 * Shows one type of message as a paged list. On attach it reads type, cid, os and msgId from its
 * arguments, asks for the cloud status and requests the first page through the host activity's
 * queryListByType(type, time). The host answers through dispatchMessage, which hands the page to
 * the adapter, moves the time cursor to the last item's version and decides whether more pages
 * exist. The adapter's load-more callback requests the next page. Delete mode, selection and ad
 * views pass between the host and the adapter, and isLoading pauses Glide while scrolling.
 */
package com.talririo.smartcall.activity.message;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talririo.ad.AdView;
import com.talririo.jiafeigou.R;
import com.talririo.smartcall.adapter.MessageDetailsAdapter;
import com.talririo.smartcall.entity.msg.MessageMapper;
import com.talririo.smartcall.oss.CloudStatus;
import com.talririo.smartcall.oss.Oss;
import com.talririo.smartcall.utils.ContextUtils;
import com.talririo.smartcall.utils.DeviceParamUtil;
import com.talririo.smartcall.widget.PlayerControl;
import com.lordario.SLog;

import java.util.ArrayList;
import java.util.List;

//消息界面也有更多消息
public class T01Fragment extends TFragment {
    /**
     * Bound in onCreateView; initView attaches a new layout manager and scroll listener to it each
     * time.
     */
    RecyclerView messageList;
    private MessageDetailsAdapter messageListadapter;
    private View emptyView;
    T02MessageActivity activity;
//    当前消息列表的时间
    private long time = System.currentTimeMillis();
    /**
     * Starts at 1 and is replaced by the cloud status reply, which also pushes the new value into
     * the adapter.
     */
    private int messagePic = 1;
    //是否开启云服务
    private boolean isCloudOpend = false;
    /**
     * Stays -1 without arguments; with arguments, Bundle.getInt returns 0 when "msgId" is missing.
     */
    private int msgId = -1;
    private String cid;

    private String os;

    /**
     * Set when the adapter asks for more and cleared in dispatchMessage; the scroll listener reads
     * it.
     */
    private boolean isLoading = false;

    /**
     * False once a page comes back shorter than the page size, which stops further load-more
     * requests.
     */
    private boolean canLoadMore = true;

    private int type;

    /**
     * The host must be a T02MessageActivity, or this cast throws ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (T02MessageActivity) activity;
    }


    @Override
    public void onAttach(Context context) {
        // The androidx Fragment.onAttach(Context) calls onAttach(Activity) when a host activity
        // exists, so activity is set before the loadData below.
        super.onAttach(context);
        Bundle arguments = getArguments();
        if (arguments != null) {//只有带参数进来后 才去初始化 通信
            type = arguments.getInt("type");
            cid = arguments.getString("cid");
            os = arguments.getString("os");
            msgId = arguments.getInt("msgId");
            SLog.e("消息界面 type= " + type + "this= " + this);
            // The status request and the first page request both start on attach, before the view
            // and adapter exist.
            getCloudStatus();
            loadData();
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.t02_layout, container, false);
        messageList = view.findViewById(R.id.message_list);
        emptyView = view.findViewById(R.id.empty_layout);
        initView();
        return view;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    /**
     * The ad is wrapped as a list item and appended after the current rows; the logged position is
     * the new list size.
     */
    @Override
    public void addAdView(AdView v) {
        MessageMapper.DPHeader header = new MessageMapper.DPHeader(v.getView());
        messageListadapter.addData(header);
        messageListadapter.notifyDataSetChanged();
        SLog.e("添加广告 : " + type + " 位置: " + messageListadapter.getData().size() + " this = " + this);
    }

    @Override
    public void removeAdView(AdView v) {
        try {
            MessageMapper.DPHeader dpHeader = null;
            for (MessageMapper.DPHeader header : messageListadapter.getData()) {
                // Matches by view identity and removes only the first item holding this ad view.
                if (header.adView == v.getView()) {
                    dpHeader = header;
                    break;
                }
            }

            if (dpHeader != null) {
                messageListadapter.removeAd(dpHeader);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //初始化UI
    public void initView() {
        // The adapter is built once; a recreated view gets the kept adapter with a new layout
        // manager and scroll listener.
        ArrayList d = new ArrayList<>();
        // The adapter starts empty, with the cid and the picture count known at this point.
        if (messageListadapter == null) {
            messageListadapter = new MessageDetailsAdapter(d, cid, messagePic);

            // Pauses Glide and marks loading even when canLoadMore is false, in which case no
            // request is sent.
            messageListadapter.setLoadmoreCallback(() -> {
                //正在加载新数据取消子页面的Glide加载
                Glide.with(getContext()).pauseRequests();
                isLoading = true;
                //还有更多数据时才请求
                if (canLoadMore) {
                    loadData();
                }
            });
            messageListadapter.setItemSelectStateListener(this);
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());

        messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // State 0 is SCROLL_STATE_IDLE. While a page is loading and the list is moving,
                // images stay paused; otherwise players outside the fully visible range are paused
                // and Glide resumes.
                if (isLoading && recyclerView.getScrollState() != 0) {//正在加载更多数据时暂停图片加载
                    Glide.with(getContext()).pauseRequests();
                } else {//滑动结束之后调用回收播放器
                    PlayerControl.getInstance().pauseUnVisiblePlayer(linearLayoutManager.findFirstCompletelyVisibleItemPosition(), linearLayoutManager.findLastCompletelyVisibleItemPosition());
                    Glide.with(ContextUtils.getContext()).resumeRequests();
                }
            }
        });

        messageList.setLayoutManager(linearLayoutManager);
        messageList.setAdapter(messageListadapter);

    }

    /**
     * Requests the page before the current time cursor; without a host activity nothing is sent.
     */
    @Override
    public void loadData() {
        if (activity != null) {
            SLog.e("请求数据: type= " + type + " time=" + time);
            activity.queryListByType(type, time);
        }
    }


    @Override
    public void dispatchMessage(List<MessageMapper.DPHeader> newData) {
        // Type 0 pages hold 15 items and the others 10. A type 0 reply of 12 items sets
        // canLoadMore to false.
        int pageSize = 10;
        if(type ==0)
            pageSize =15;
        canLoadMore = newData.size() >= pageSize;
        isLoading = false;
        // The adapter receives the cursor this page was requested with, before the cursor moves
        // on.
        messageListadapter.setData(newData, time, isCloudOpend, activity);
        // newData must hold at least one item; the last item's version becomes the cursor for the
        // next request.
        time = newData.get(newData.size() - 1).version;
        SLog.e("消息个数: " +newData.size() +" , time: "+time +  " , canLoadMore " + canLoadMore);
    }

    /**
     * An empty reply shows the empty view only while the list has no rows: at the end of paging
     * the rows already shown stay.
     */
    @Override
    public void setEmptyView(boolean isEmpty) {
        emptyView.setVisibility(isEmpty && messageListadapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * The adapter's mode is only changed when it differs from the requested one.
     */
    @Override
    public void setDeleteMode(boolean isEdit) {
        if (messageListadapter.getMode() != isEdit) {
            messageListadapter.updateMode(isEdit);
        }
    }

    /**
     * Select-all only takes effect in delete mode.
     */
    @Override
    public void selectAll(boolean isSelect) {
        if (messageListadapter.getMode()) {//是删除模式
            messageListadapter.selectAll(isSelect);
        }
    }

    @Override
    public void clearAllMsg() {
        messageListadapter.clearData();
    }

    @Override
    public List<MessageMapper.DPPair> getSelectMsg() {
        return messageListadapter.getDelete();
    }

    /**
     * The list is emptied, so the reload pages from the newest message again.
     */
    @Override
    public boolean updateDelete() {
        // Returns the adapter's deleteSucess result.
        time = System.currentTimeMillis();
     return    messageListadapter.deleteSucess();
    }

    //前往消息时候跳转特定界面
    @Override
    public int getMsgId() {
        // Read by the host when opening a specific message.
        return msgId;
    }

    //检查是否有Item被选中
    @Override
    public void hasSelected(boolean hasSelected) {
        if (activity != null) {
            activity.onDeleteEnable(hasSelected);
        }
    }

    @Override
    public void hasAllSlected(boolean hasSelected) {
        if (activity != null) {
            activity.onSelectAll(hasSelected);
        }
    }

    //获取配置信息 每个子fragent 在自己的界面上获取配置信息
    private void getCloudStatus() {
        // The reply sets messagePic and isCloudOpend. Integer.valueOf(os) needs os to be a decimal
        // number string.
        SLog.i("webplay getcloudstatus");
        Oss.getInstance().getOssStatus(cid, new Oss.ResultCallback2<CloudStatus>() {
            @Override
            public void onResult(boolean isSuccess, CloudStatus cloudStatus, String msg) {
                if (isSuccess) {
                    // A status of 2 selects numberOfCloudsPicture for os; any other status, or a
                    // failed request, selects getMessagePicNumber.
                    if (cloudStatus.service_status == 2) {
                        messagePic = DeviceParamUtil.numberOfCloudsPicture(Integer.valueOf(os));
                        isCloudOpend = true;
                    } else {
                        messagePic = DeviceParamUtil.getMessagePicNumber(Integer.valueOf(os));
                        isCloudOpend = false;
                    }
                } else {
                    messagePic = DeviceParamUtil.getMessagePicNumber(Integer.valueOf(os));
                    isCloudOpend = false;
                }
                // The reply can come after the adapter was built with the default count.
                if (messageListadapter != null) messageListadapter.setPicnumber(messagePic);
            }
        });
    }

    /**
     * Clears the player list when the page pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        PlayerControl.getInstance().clearPlayerList();
    }
}
