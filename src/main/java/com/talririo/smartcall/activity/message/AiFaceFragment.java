/*
 * Shows a three-column grid of visitor faces for one category of a device, hosted by
 * AiMessageDetailsActivity. The "type", "cid" and "os" arguments are read in onAttach, which also
 * builds the message adapter before any view exists. onCreateView then builds the grid and
 * requests the first page of visitors through FaceOperationPresenter. When a first page arrives,
 * its default selection is chosen and the host is asked to load the messages for it. Later face
 * clicks and message load-more calls go through the same host methods, using the shared
 * selectType, selectId and messageTime. The panel switches between a collapsed height of two rows
 * plus the expand bar and the host's usable screen height, and each change is reported to the
 * host.
 */
package com.talririo.smartcall.activity.message;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.activity.ai.FaceOperationPresenter;
import com.talririo.smartcall.activity.facemanager.FaceManagerActivity;
import com.talririo.smartcall.adapter.AifaceFigureListAdapter;
import com.talririo.smartcall.adapter.MessageDetailsAdapter;
import com.talririo.smartcall.entity.msg.MessageMapper;
import com.talririo.smartcall.entity.msg.rsp.StrongerRsp;
import com.talririo.smartcall.listener.LoadmoreCallback;
import com.talririo.smartcall.listener.OnRefreshListener;
import com.talririo.smartcall.oss.entity.OssState;
import com.talririo.smartcall.utils.PreferenceUtil;
import com.talririo.smartcall.utils.ProgressDialogUtil;
import com.talririo.smartcall.utils.ToastUtil;
import com.talririo.smartcall.widget.PlayerControl;

import java.util.ArrayList;
import java.util.List;

public class AiFaceFragment extends Fragment implements OnRefreshListener, AifaceFigureListAdapter.OnItemClickListener, MessageDetailsAdapter.OnItemSelectStateListener {

    /**
     * Runs the layout-polling runnable and the delayed empty-state update. onDestroy removes both.
     */
    private Handler handler = new Handler();
    /**
     * Set only when the attaching context is an AiMessageDetailsActivity. Most methods here call
     * it without a null check.
     */
    private AiMessageDetailsActivity mAcitivity;

    private RecyclerView aifaceList;
    public FrameLayout rootView;
    private String type;
    private AifaceFigureListAdapter aifaceFigureListAdapter;
    private RelativeLayout expandLayout;
    private TextView expandTv;
    private ImageView expandIv;
    private GridLayoutManager layout;
    private String cid;
    private MessageDetailsAdapter messageListadapter;
    /**
     * Paging cursor for the message list. It is reset to 0 on each new selection, and the
     * load-more callback reads it through getMessageTime.
     */
    private long messageTime = 0;
    private RelativeLayout progressLayout;
    private FaceOperationPresenter presenter;
    /**
     * Category code sent to the presenter, derived from type in initPersonType.
     */
    private int reqType;
    private LinearLayout emptyLayout;
    private TextView goRegister;
    private ProgressDialogUtil progressDialogUtil;
    /**
     * Total visitor count from the last reply. Face paging stops once the adapter holds this many
     * items.
     */
    private int totalNumber = 0;

    /**
     * Static, so every instance of this fragment shares one expand state. Expanding in one
     * category therefore also applies to the others.
     */
    public static boolean isExpand;
    /**
     * Set through setNeedRefreshFace and cleared by onRefresh.
     */
    private boolean isNeedRefreshFace = false;
    private int os;
    /**
     * The current message filter: an id and a type passed to every loadMessageDateList call. They
     * change on the first page of faces or on a face click.
     */
    public String selectId;
    public int selectType;

    public long getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AiMessageDetailsActivity) {
            mAcitivity = (AiMessageDetailsActivity) context;
        }
        // The arguments bundle must be present, because it is read without a null check.
        Bundle bundle = getArguments();
        type = bundle.getString("type");
        cid = bundle.getString("cid");
        os = bundle.getInt("os");
        // Runs before onCreateView, so initView only builds the message adapter and touches no
        // views.
        initView();
        // The host is told after the adapter exists, so getAdapter already returns it.
        mAcitivity.onFragmentAttach();
    }

    public String getType() {
        return type;
    }

    public void initView() {
        ArrayList<MessageMapper.DPHeader> messages = new ArrayList<>();
        // Built only once, so attaching again keeps the existing adapter.
        if (messageListadapter == null) {
            messageListadapter = new MessageDetailsAdapter(messages, cid, 1);
            messageListadapter.setItemSelectStateListener(this);
            messageListadapter.setLoadmoreCallback(new LoadmoreCallback() {
                @Override
                public void loadmore() {
                    // Loads the next page with the stored temperature push type, the current
                    // selection and the messageTime cursor.
                    mAcitivity.loadMessageDateList(PreferenceUtil.getTempearturePushType(), selectType, selectId, getMessageTime(), AiFaceFragment.this, false);
                    // Players outside the fully visible range of the host's list, which shows this
                    // adapter, are paused while more messages load.
                    LinearLayoutManager manager = (LinearLayoutManager) mAcitivity.messageList.getLayoutManager();
                    PlayerControl.getInstance().pauseUnVisiblePlayer(manager.findFirstCompletelyVisibleItemPosition(), manager.findLastCompletelyVisibleItemPosition());
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ai_face_child_layout, container, false);
        aifaceList = (RecyclerView) view.findViewById(R.id.aiface_figure_list);
        rootView = (FrameLayout) view.findViewById(R.id.root_view);
        expandLayout = (RelativeLayout) view.findViewById(R.id.expand_layout);
        progressLayout = (RelativeLayout) view.findViewById(R.id.progress_layout);
        expandTv = (TextView) view.findViewById(R.id.expand_text);
        expandIv = (ImageView) view.findViewById(R.id.arrow_icon);
        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
        goRegister = (TextView) view.findViewById(R.id.go_register);

        // Built here because it needs the host activity, and onDestroy dismisses it if it is still
        // showing.
        progressDialogUtil = new ProgressDialogUtil(getActivity());
        initRecyclerView();
        return view;
    }

    private void initPersonType() {
        // Maps type to the request code. For example, "blacklist" gives 3, and any unlisted value,
        // including "all", gives -1.
        if ("unregister".equals(type)) {//未注册
            reqType = 0;
        } else if ("vip".equals(type)) {//注册
            reqType = 1;
        } else if ("blacklist".equals(type)) {//黑名单
            reqType = 3;
        } else if ("whitelist".equals(type)) {//白名单
            reqType = 4;
        } else {
            reqType = -1;
        }
    }

    private void initRecyclerView() {
        // Three faces per row, so each row holds up to three items.
        layout = new GridLayoutManager(getActivity(), 3);
        aifaceList.setLayoutManager(layout);
        initPersonType();
        // The last argument is true only for the "all" category.
        aifaceFigureListAdapter = new AifaceFigureListAdapter(getActivity(), type, cid, "all".equals(type));
        aifaceFigureListAdapter.setOnItemClickListener(this);
        aifaceFigureListAdapter.setLoadmoreCallback(new LoadmoreCallback() {
            @Override
            public void loadmore() {
                // Stops once the grid holds totalNumber items. For example, with 30 items and a
                // total of 30, no request is made.
                if (aifaceFigureListAdapter.getItemCount() >= totalNumber) return;
                long lastVisitTime = aifaceFigureListAdapter.getLastVisitTime();
                boolean lastStar = aifaceFigureListAdapter.isLastStar();
                getAifacFigure(lastVisitTime, lastStar);
            }
        });
        aifaceList.setAdapter(aifaceFigureListAdapter);
        // Starts polling for a measured item height one second later. The collapsed height cannot
        // be computed before that.
        handler.postDelayed(runnable, 1000);
        expandTv.setOnClickListener((View.OnClickListener) v -> onExpandTvClick());
        // The root fills the host's usable height until the polling runnable applies the real
        // state.
        ViewGroup.LayoutParams rootParams = rootView.getLayoutParams();
        rootParams.height = mAcitivity.getScreenValibleHeight();
        rootView.setLayoutParams(rootParams);
        OssState ossState = OssState.getInstance();
        ossState.setCid(cid);
        presenter = new FaceOperationPresenter(ossState);
        // The first page is requested with the adapter's current cursor.
        getAifacFigure(aifaceFigureListAdapter.getLastVisitTime(), aifaceFigureListAdapter.isLastStar());
    }

    private void onExpandTvClick() {
        // The new height is computed from the old state before the flag flips, so the host
        // receives the new height together with the new state.
        ViewGroup.LayoutParams params = isExpand ? setUnExpandState() : setExpandState();
        isExpand = !isExpand;
        mAcitivity.onFaceLayoutchange(params.height, isExpand, type);
    }

    public ViewGroup.LayoutParams setExpandState() {
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        expandTv.setText(R.string.FACE_COLLAPSE);
        expandIv.setImageResource(R.drawable.icon_putaway);
        params.height = mAcitivity.getScreenValibleHeight();
        rootView.setLayoutParams(params);
        return params;
    }

    public ViewGroup.LayoutParams setUnExpandState() {
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        expandTv.setText(R.string.FACE_MORE);
        expandIv.setImageResource(R.drawable.icon_expand);
        // Two rows plus the expand bar. For example, a 200 px item and a 60 px bar give 460 px.
        // Scrolling the selected face to the top keeps it among the visible rows.
        params.height = aifaceFigureListAdapter.getItemHeight() * 2 + expandLayout.getHeight();
        layout.scrollToPositionWithOffset(aifaceFigureListAdapter.getSelect(), 0);
        rootView.setLayoutParams(params);
        return params;
    }


    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // A height of 0 means the grid items are not measured yet, so the check is posted
            // again every second. Once measured, the progress layer hides, the current state's
            // height is applied and reported, and expanding is enabled.
            if (aifaceFigureListAdapter.getItemHeight() == 0) {
                handler.postDelayed(this, 1000);
            } else {
                progressLayout.setVisibility(View.GONE);
                ViewGroup.LayoutParams params = isExpand ? setExpandState() : setUnExpandState();
                mAcitivity.onInitFinish(params.height, AiFaceFragment.this);
                expandTv.setClickable(true);
            }
        }
    };

    public void OnDeleteModeChange(boolean isDeleteMode) {
        if (isDeleteMode) {
            // performClick runs onExpandTvClick, so the panel collapses and the host is told
            // before the control is disabled and dimmed to 0.3.
            if (isExpand) {
                expandTv.performClick();
            }
            expandTv.setClickable(false);
            expandTv.setAlpha(0.3f);
        } else {
            expandTv.setClickable(true);
            expandTv.setAlpha(1);
        }
    }

    @Override
    public void onRefresh() {
        // A time of 0 asks for the first page again, which resets the grid selection and reloads
        // the messages in the reply handler.
        getAifacFigure(0, true);
        isNeedRefreshFace = false;
    }

    private void getAifacFigure(long time, boolean isLastStar) {
        Log.e("AAAAA", "getAifacFigure: " + "time is:" + time);
        presenter.getVisitorList(reqType, time, isLastStar, new FaceOperationPresenter.FaceFigureResult() {

            @Override
            public void onVisitorListReady(MessageMapper.VisitorList visitorList, boolean isSuccess) {
                Log.e("AAAAA", "visitorListReady:" + visitorList);
                if (isSuccess) {
                    // Only an empty first page counts as having no faces at all
                    boolean isEmpty = (visitorList.dataList == null || visitorList.dataList.size() == 0) && time == 0;
                    if (isEmpty) {
                        // With no faces in "all", the grid is emptied and messages for all faces
                        // still load, using selectType 3 and selectId "all".
                        if (TextUtils.equals("all", type)) {
                            aifaceFigureListAdapter.setVisistor(new ArrayList<>(), 0, time == 0);
                            if (time == 0) {
                                aifaceFigureListAdapter.setSelect(0);
                                mAcitivity.stopRefresh();
                                messageTime = 0;
                                selectType = 3;
                                selectId = "all";
                                mAcitivity.loadMessageDateList(selectType, selectId, messageTime, AiFaceFragment.this);
                            }
                        } else {
                            // Every other category shows the empty state.
                            emptyData();
                        }
                        mAcitivity.stopRefresh();

                    } else {
                        List<MessageMapper.Visitor> visitors = visitorList.dataList;
                        // An empty later page changes nothing.
                        if (visitors == null || visitors.size() == 0) return;
                        // The progress layer is still up, for example after the empty state. It is
                        // hidden, and an expanded panel collapses. The flag flips first, so the
                        // host receives false.
                        if (progressLayout.getVisibility() == View.VISIBLE) {
                            progressLayout.setVisibility(View.GONE);
                            if (isExpand) {
                                isExpand = !isExpand;
                                mAcitivity.onFaceLayoutchange(setUnExpandState().height, isExpand(), type);
                            }
                        }
                        // The third argument marks whether this reply is the first page.
                        totalNumber = visitorList.total;
                        aifaceFigureListAdapter.setVisistor(visitors, 0, time == 0);
                        if (time == 0) {
                            aifaceFigureListAdapter.setSelect(0);
                            mAcitivity.stopRefresh();
                            messageTime = 0;
                            // The first page picks the default filter. Registered, blacklist and
                            // whitelist use type 2 with the first visitor's personId. The default
                            // category uses 3 and unregistered uses 1, both with an empty id.
                            if (reqType == 3 || reqType == 1 || reqType == 4) {
                                selectType = 2;
                                selectId = visitors.get(0).personId;
                            } else if (reqType == -1) {//默认为全部
                                selectType = 3;
                                selectId = "";
                            } else if (reqType == 0) {
                                selectType = 1;
                                selectId = "";
                            }
                            mAcitivity.loadMessageDateList(selectType, selectId, messageTime, AiFaceFragment.this);
                        }
                    }
                }
            }

            @Override
            public void onStrangerListReady(StrongerRsp strongerRsp) {

            }

            @Override
            public void onOperationError() {
                // Errors and timeouts only show a toast. Nothing is retried.
                ToastUtil.showToast(mAcitivity, getString(R.string.RET_MSG_EUNKNOWN));
            }

            @Override
            public void onOperationTimeout() {
                ToastUtil.showToast(mAcitivity, getString(R.string.Request_TimeOut));
            }

            @Override
            public void onLoading() {

            }

            @Override
            public void onDismissLoading() {

            }
        });
    }

    boolean isExpand() {
        return isExpand;
    }

    private void emptyData() {
        // If the empty state is already up, the host is only told the fragment is visible.
        // Otherwise, after 800 ms, the grid is cleared, the panel expands, both layers show, and
        // the full height is reported as expanded.
        if (progressLayout.getVisibility() == View.VISIBLE && emptyLayout.getVisibility() == View.VISIBLE) {
            mAcitivity.setFaceFragmentVisible(true);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    aifaceFigureListAdapter.setVisistor(null, 0, true);
                    setExpandState();
                    progressLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    mAcitivity.setFaceFragmentVisible(true);
                    mAcitivity.onFaceLayoutchange(mAcitivity.getScreenValibleHeight(), true, type);
                    // An empty registered list links to the face library to register one.
                    if (TextUtils.equals("vip", type)) {
                        goRegister.setVisibility(View.VISIBLE);
                        goRegister.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                FaceManagerActivity.launch(getActivity());
                            }
                        });
                    }
                }
            }, 800);
        }
    }

    /**
     * Uses the same test emptyData uses to tell whether the empty state is showing.
     */
    public boolean isEmptyFace() {
        return progressLayout.getVisibility() == View.VISIBLE && emptyLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onItemClick(String personId, int type, int position) {
        // A face click sets the new filter, resets the cursor, loads messages from time 0 and
        // collapses an expanded panel.
        selectId = personId;
        selectType = type;
        messageTime = 0;
        mAcitivity.loadMessageDateList(type, personId, 0, this);
        if (isExpand()) {
            expandTv.performClick();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The player list is cleared whenever the fragment pauses.
        PlayerControl.getInstance().clearPlayerList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending height polling and the delayed empty-state update so neither touches
        // views after destroy.
        handler.removeCallbacksAndMessages(null);
        if (progressDialogUtil.isShow()) {
            progressDialogUtil.dismissDialog();
        }
    }

    public MessageDetailsAdapter getAdapter() {
        return messageListadapter;
    }

    public AifaceFigureListAdapter getFaceAdapter() {
        return aifaceFigureListAdapter;
    }

    public RelativeLayout getExpandLayout() {
        return expandLayout;
    }

    @Override
    public void hasSelected(boolean hasSelected) {
        // Selection changes from the message adapter are forwarded to the host only while it is
        // set.
        if (mAcitivity != null) {
            mAcitivity.onDeleteEnable(hasSelected);
        }
    }

    @Override
    public void hasAllSlected(boolean hasAllSelected) {
        if (mAcitivity != null) {
            mAcitivity.onSelectAll(hasAllSelected);
        }
    }

    public void setNeedRefreshFace() {
        isNeedRefreshFace = true;
    }

    public boolean isNeedRefreshFace() {
        return isNeedRefreshFace;
    }
}
