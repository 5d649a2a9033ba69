/*
 * Shows one device's face groups and AI messages on a five-tab screen, with a face strip fragment
 * per tab above one shared message list. Selecting a tab swaps in a lazily created AiFaceFragment.
 * The activity then sizes the fragment container and bottom area from measured view bounds, so the
 * face grid and messages share the height between the tab bar and the bottom line or delete bar.
 * Messages are fetched through FaceOperationPresenter, paged by the version of the last item, and
 * handed to the current fragment's adapter for the single RecyclerView. Delete mode, the more
 * popup, pull-to-refresh and results from child screens all go through getCurrentFragment, which
 * maps the selected tab index to one of the five fragment fields.
 */
package com.talririo.smartcall.activity.message;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.activity.AreaSettingActivity;
import com.talririo.smartcall.activity.ai.FaceOperationPresenter;
import com.talririo.smartcall.activity.message.statistic.AiStatisticActivity;
import com.talririo.smartcall.adapter.MessageDetailsAdapter;
import com.talririo.smartcall.base.BaseActivity;
import com.talririo.smartcall.entity.msg.MessageMapper;
import com.talririo.smartcall.oss.CloudStatus;
import com.talririo.smartcall.oss.Oss;
import com.talririo.smartcall.oss.entity.OssState;
import com.talririo.smartcall.utils.AppConnector;
import com.talririo.smartcall.utils.DeviceParamUtil;
import com.talririo.smartcall.utils.PreferenceUtil;
import com.talririo.smartcall.utils.ProgressDialogUtil;
import com.talririo.smartcall.utils.ToastUtil;
import com.talririo.smartcall.widget.DogScrollView;
import com.google.android.material.tabs.TabLayout;
import com.lordario.SLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements CountryChangedListener only to refresh the area tip bar. It registers in onResume and
 * unregisters in onPause, so country callbacks arrive only while the screen is in the foreground.
 */
public class AiMessageDetailsActivity extends BaseActivity implements AppConnector.CountryChangedListener {

    private static final String TAG = "AMDA";
    LinearLayout root;
    TabLayout tabLayout;
    FrameLayout fragmentContainer;
    RecyclerView messageList;
    LinearLayout deleterLayout;
    View bottomLine;
    DogScrollView scrollView;
    SwipeRefreshLayout swipeRefreshLayout;
    LinearLayout emptyLayout;
    ImageView imageView;
    Button btnDelete;
    /**
     * 当前的position
     */
    private int currentPostion = 0;
    FrameLayout bottomLayout;
    /**
     * Device id read from the intent. It is passed to every fragment, the guide dialog, the shared
     * OssState, the statistics screen and the cloud status request, and it is the target of each
     * delete call.
     */
    private String cid;
    /**
     * Read from the intent and used only as the screen title.
     */
    private String alias;
    /**
     * 是否开启了云存储
     */
    private boolean isCloudOpend;
    /**
     * Created in initView and shared by every load and delete callback, so only one loading dialog
     * is shown at a time.
     */
    private ProgressDialogUtil progressDialogUtil;
    /**
     * Built in initIntentData after the shared OssState gets this cid. Every message load and
     * delete goes through it, so it must exist before the first tab loads.
     */
    private FaceOperationPresenter presenter;
    /**
     * Cached so the restore lookups, transactions and the guide dialog all use the same manager.
     */
    private FragmentManager supportFragmentManager;
    /**
     * One fragment per tab, created on first selection and found again by tag after recreation. A
     * null field means that tab was never opened in this instance, which is why hideAllFragment,
     * onFaceLayoutchange and the refresh loops check each field for null.
     */
    private AiFaceFragment allFragment;
    private AiFaceFragment vipFragment;
    private AiFaceFragment blacklistFragment;
    private AiFaceFragment whitelistFragment;
    private AiFaceFragment unRegiserFragment;
    RelativeLayout mSetLanguageTipsContainer;
    Button mDelAllView;
    /**
     * A new dialog is built on each showDeleteDialog call; the button handlers dismiss it through
     * this field, so it always refers to the latest dialog.
     */
    private Dialog mDelDialog;
    /**
     * 是否全选删除
     */
    private boolean isDeleteAll = false;
    /**
     * Device os code kept as a string from the intent. Integer.valueOf parses it in initIntentData
     * and wherever a fragment is built, so it must hold a decimal integer string.
     */
    private String os;
    /**
     * Set once from os in initIntentData. When true, the second title icon is hidden in delete
     * mode and shown again when delete mode ends.
     */
    private boolean supportStatistic;

    /**
     * Restores fragment references, inflates the layout, binds views and clicks, then reads the
     * intent before initView. The order matters because initView's posted runnable needs cid and
     * os. The cloud status request is started last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate restores the fragments first, so the lookups below find them.
        super.onCreate(savedInstanceState);
        //通过判断资源对象是否为空来判断Activity是否是销毁后重新创建
        if (supportFragmentManager == null) {
            // The field is null on every fresh instance, so in practice this always runs.
            supportFragmentManager = getSupportFragmentManager();
        }
        //当Activity因意外销毁并重新创建时，进行Fragment关联
        if (savedInstanceState != null) {
            // These tags match the ones changeToFragment uses when adding fragments. Fragments the
            // manager restored are therefore found again here and are not added a second time.
            allFragment = (AiFaceFragment) supportFragmentManager.findFragmentByTag("all");
            vipFragment = (AiFaceFragment) supportFragmentManager.findFragmentByTag("vip");
            blacklistFragment = (AiFaceFragment) supportFragmentManager.findFragmentByTag("blacklist");
            whitelistFragment = (AiFaceFragment) supportFragmentManager.findFragmentByTag("whitelist");
            unRegiserFragment = (AiFaceFragment) supportFragmentManager.findFragmentByTag("unregister");
            // Written by onSaveInstanceState. It only sets the field: initView rebuilds the tab
            // bar, and its posted runnable still shows the all tab.
            currentPostion = savedInstanceState.getInt("position");
        }

        // A static flag shared by all AiFaceFragment instances. It is reset here so a new screen
        // starts collapsed, and onVisitorMessageListReady reads it to decide whether scrolling is
        // allowed.
        AiFaceFragment.isExpand = false;

        setContentView(R.layout.activity_ai_message_details);

        root = findViewById(R.id.root1);
        tabLayout = findViewById(R.id.tab_layout);
        fragmentContainer = findViewById(R.id.fragment_container);
        messageList = findViewById(R.id.message_list);
        deleterLayout = findViewById(R.id.delete_layout);
        bottomLine = findViewById(R.id.bottom_line);
        scrollView = findViewById(R.id.scrollview);
        swipeRefreshLayout = findViewById(R.id.refresh_layout);
        emptyLayout = findViewById(R.id.empty_layout);
        imageView = findViewById(R.id.back_top);
        btnDelete = findViewById(R.id.del);
        bottomLayout = findViewById(R.id.bottom_layout);
        mSetLanguageTipsContainer = findViewById(R.id.set_language_tips);
        mDelAllView = findViewById(R.id.del_all_msg);

        // Delete-all, delete and back-to-top share onViewClicked, which switches on the clicked
        // view's id.
        findViewById(R.id.del_all_msg).setOnClickListener(this::onViewClicked);
        findViewById(R.id.del).setOnClickListener(this::onViewClicked);
        findViewById(R.id.back_top).setOnClickListener(this::onViewClicked);
        //地区提示条的关闭与设置
        findViewById(R.id.close).setOnClickListener(v -> {
            onAreaTipCloseClicked();
        });
        findViewById(R.id.setting).setOnClickListener(v -> {
            onAreaTipSettingClicked();
        });
        // initIntentData must run before initView: it sets cid, os and presenter, which the tab
        // runnable and every later load depend on.
        initIntentData();
        initView();
        // This request is asynchronous. isCloudOpend stays false until its callback runs, and each
        // list load copies the current value into the adapter.
        getCloudStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-checked on every resume so the tip matches the stored count after the user returns
        // from another screen, such as the area settings opened from the tip.
        updateAreaTipsView();

        // Paired with the removal in onPause, so the AppConnector singleton holds no reference to
        // this activity while it is paused.
        AppConnector.getInstance().addCountryChangedListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppConnector.getInstance().removeCountryChangedListener(this);
    }

    /**
     * 是否需要显示地区提示语
     */
    private void updateAreaTipsView() {
        // The tip shows only when the stored count is exactly -1. Any other value, including 0,
        // hides it.
        int count = PreferenceUtil.getAreaExchangeCount();
        mSetLanguageTipsContainer.setVisibility(count == -1 ? View.VISIBLE : View.GONE);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // Handles a relaunch of the existing instance. Only an intent carrying reInit true resets
        // the screen; other intents change nothing.
        super.onNewIntent(intent);
        if (intent != null && intent.getBooleanExtra("reInit", false)) {
            // Selecting tab 0 fires onTabSelected, unless it is already selected, and that swaps
            // in allFragment before refreshPage reads getCurrentFragment.
            TabLayout.Tab tab = tabLayout.getTabAt(0);
            if (tab != null) {
                tab.select();
            }
            // The spinner is started by hand here. stopRefresh clears it once a list load reaches
            // onDismissLoading.
            swipeRefreshLayout.setRefreshing(true);
            refreshPage(true);
        }
    }

    /**
     * 刷新界面,存在两中情况
     * 第一种. 刷新人脸
     * 第二种. 刷新消息列表
     */
    private void refreshPage(boolean reInit) {
        // Resolved before cancelDeleteMode so both steps act on the same tab.
        AiFaceFragment faceFragment = getCurrentFragment();
        cancelDeleteMode();
        //刷新头像
        boolean refreshFaceLibrary = (faceFragment != null &&
                (faceFragment.isExpand() || faceFragment.isEmptyFace() ||
                        ("all").equals(faceFragment.getType()) && faceFragment.getFaceAdapter().getSelect() == 0)) || reInit;
        // Faces reload when reInit is set, or when the fragment is expanded, has no faces, or is
        // the all tab with face item 0 selected. Because && binds tighter than ||, the all-tab
        // test needs both of its parts. Otherwise the message list reloads. Example: vip tab,
        // collapsed, with faces and reInit false takes the message branch.
        if (refreshFaceLibrary) {
            faceFragment.onRefresh();
            Log.e("REFRESH", "refreshPage: 刷新头像");
        } else {
            //刷新消息列表
            if (faceFragment != null) {
                // Time 0 requests the newest page, which onVisitorMessageListReady treats as a
                // first load when choosing the empty view. needLoading false skips the dialog
                // because the swipe spinner is already showing.
                faceFragment.setMessageTime(0);
                loadMessageDateList(PreferenceUtil.getTempearturePushType(),
                        faceFragment.selectType,
                        faceFragment.selectId,
                        faceFragment.getMessageTime(), faceFragment, false);
                Log.e("REFRESH", "refreshPage: 加载消息列表");
            }
        }
        Log.e("REFRESH", "refreshPage: EEEEEEEEEEEEError");

    }


    /**
     * 初始化View
     */
    private void initView() {
        // Must exist before any load callback, since onLoading and onDismissLoading call it
        // without a null check.
        progressDialogUtil = new ProgressDialogUtil(this);
        // Tab order fixes the index used by getCurrentFragment and currentPostion: all 0, vip 1,
        // blacklist 2, whitelist 3, unregister 4. Each tag must match a case in
        // changeFragmentByTag and the fragment tags read back in onCreate.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.MESSAGES_FILTER_ALL).setTag("all"));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.FACE_MANAGEMENT_VIPLIST).setTag("vip"));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.FACE_MANAGEMENT_BlACKLIST).setTag("blacklist"));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.FACE_MANAGEMENT_WHITELIST).setTag("whitelist"));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.UNREGISTERED_FACE).setTag("unregister"));
        //声明指示器的监听回调的初始化
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                String tag = (String) tab.getTag();
                changeFragmentByTag(tag);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Posted so the first fragment is shown after layout, when getScreenValibleHeight can read
        // real tab-bar and bottom-line positions. A fragment restored by tag is reused rather than
        // rebuilt.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                if (allFragment == null) {
                    allFragment = new AiFaceFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "all");
                    bundle.putString("cid", cid);
                    bundle.putInt("os", Integer.valueOf(os));
                    allFragment.setArguments(bundle);
                }
                // Called before the swap. For the all tab the container stays hidden whatever flag
                // is passed.
                setFaceFragmentVisible(false);
                changeToFragment(allFragment, "all");
            }
        });
        // One RecyclerView serves every tab. Its adapter is switched to the current fragment's
        // MessageDetailsAdapter on tab change, fragment attach and each successful load.
        messageList.setLayoutManager(new LinearLayoutManager(this));
        //下拉刷新
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // false leaves the choice between a face reload and a message reload to
                // refreshPage's own checks.
                refreshPage(false);
            }
        });
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#01ADF0"),
                Color.parseColor("#01ADF0"));
        // Runs during onCreate, so the guide dialog is shown over the first tab as the screen
        // opens.
        showGuide();
    }

    //显示用户指南（有点想要新手提示的意思）
    protected void showGuide() {
        // The flag is cleared right after the dialog is shown, so later entries skip the guide
        // even if it was dismissed at once.
        if (PreferenceUtil.getFirstEnterAiMessage(this)) {
            GuideDialog guideDialog = new GuideDialog();
            Bundle bundle = new Bundle();
            bundle.putString("cid", cid);
            guideDialog.setArguments(bundle);
            guideDialog.show(supportFragmentManager, "guide");
            PreferenceUtil.setFirstEnterAiMessage(this, false);
        }
    }

    /**
     * 退出删除模式
     */
    private void cancelDeleteMode() {
        // Reset so the next delete dialog defaults to deleting only the checked rows.
        isDeleteAll = false;
        AiFaceFragment faceFragment = getCurrentFragment();
        if (faceFragment != null) {
            MessageDetailsAdapter adapter = faceFragment.getAdapter();
            if (adapter != null) {
                adapter.updateMode(false);
            }
            faceFragment.OnDeleteModeChange(false);
        }
        // The title bar swaps back: the cancel text button hides and the more icon returns.
        deleterLayout.setVisibility(View.GONE);
        mRightView.setVisibility(View.GONE);
        mRightImageView.setVisibility(View.VISIBLE);
        // The delete button stays disabled until onDeleteEnable reports a selection.
        onDeleteEnable(false);
        // The select-all button returns to its active white style, ready for the next delete mode.
        mDelAllView.setTextColor(getResources().getColor(R.color.white));
        mDelAllView.setBackgroundResource(R.drawable.bg_message_del_all_selector);
        if (supportStatistic) {
            setSecondIconVisible(true);
        }
    }

    /**
     * 进入删除模式
     */
    private void enterDeleteMode() {
        // Mirrors cancelDeleteMode. It leaves isDeleteAll as cancelDeleteMode left it, and the
        // delete button starts disabled even if rows were checked before.
        AiFaceFragment faceFragment = getCurrentFragment();
        if (faceFragment != null) {
            faceFragment.OnDeleteModeChange(true);
            MessageDetailsAdapter adapter = faceFragment.getAdapter();
            if (adapter != null) {
                adapter.updateMode(true);
            }
        }
        // Showing the delete bar changes getScreenValibleHeight, which then measures up to this
        // bar instead of the bottom line.
        deleterLayout.setVisibility(View.VISIBLE);
        mRightView.setVisibility(View.VISIBLE);
        mRightImageView.setVisibility(View.GONE);
        onDeleteEnable(false);
        if (supportStatistic) {
            setSecondIconVisible(false);
        }
    }

    /**
     * 停止刷新
     */
    public void stopRefresh() {
        // Called from every list load's onDismissLoading, so the spinner stops whichever path
        // started it.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * 根据传进来的tag值来判断当前选中的是哪一个
     *
     * @param tag
     */
    private void changeFragmentByTag(String tag) {
        // Each case records the tab index, builds the fragment once with type, cid and os
        // arguments, sets container visibility, then swaps. A tag outside these five changes
        // nothing.
        switch (tag) {
            case "all":
                currentPostion = 0;
                if (allFragment == null) {
                    allFragment = new AiFaceFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "all");
                    bundle.putString("cid", cid);
                    bundle.putInt("os", Integer.valueOf(os));
                    allFragment.setArguments(bundle);
                }
                setFaceFragmentVisible(false);
                changeToFragment(allFragment, "all");
                break;
            case "vip":
                currentPostion = 1;
                if (vipFragment == null) {
                    vipFragment = new AiFaceFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "vip");
                    bundle.putString("cid", cid);
                    bundle.putInt("os", Integer.valueOf(os));
                    vipFragment.setArguments(bundle);
                }
                // Only vip, blacklist and whitelist ask for a visible face container; all and
                // unregister pass false.
                setFaceFragmentVisible(true);
                changeToFragment(vipFragment, "vip");
                break;
            case "blacklist":
                currentPostion = 2;
                if (blacklistFragment == null) {
                    blacklistFragment = new AiFaceFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "blacklist");
                    bundle.putString("cid", cid);
                    bundle.putInt("os", Integer.valueOf(os));
                    blacklistFragment.setArguments(bundle);
                }
                setFaceFragmentVisible(true);
                changeToFragment(blacklistFragment, "blacklist");
                break;
            case "whitelist":
                currentPostion = 3;
                if (whitelistFragment == null) {
                    whitelistFragment = new AiFaceFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "whitelist");
                    bundle.putString("cid", cid);
                    bundle.putInt("os", Integer.valueOf(os));
                    whitelistFragment.setArguments(bundle);
                }
                setFaceFragmentVisible(true);
                changeToFragment(whitelistFragment, "whitelist");
                break;
            case "unregister":
                currentPostion = 4;
                if (unRegiserFragment == null) {
                    unRegiserFragment = new AiFaceFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "unregister");
                    bundle.putString("cid", cid);
                    bundle.putInt("os", Integer.valueOf(os));
                    unRegiserFragment.setArguments(bundle);
                }
                setFaceFragmentVisible(false);
                changeToFragment(unRegiserFragment, "unregister");
                break;
        }
    }

    /**
     * //加载完毕 或者退场完毕  数据设置
     */
    void onInitFinish(int height, AiFaceFragment aiFaceFragment) {
        // The same height goes to the container and to the fragment's root view so they match. The
        // root is skipped while the fragment has not built its view.
        ViewGroup.LayoutParams layoutParams = fragmentContainer.getLayoutParams();
        layoutParams.height = height;
        fragmentContainer.setLayoutParams(layoutParams);
        if (aiFaceFragment.rootView != null) {
            ViewGroup.LayoutParams faceLayoutParams = aiFaceFragment.rootView.getLayoutParams();
            faceLayoutParams.height = height;
            aiFaceFragment.rootView.setLayoutParams(faceLayoutParams);
        }
    }

    //设置bottom  layout 的高度(在发现空数据的时候)
    private void setBottomLayoutHeght(final boolean isEmptyData) {
        // Posted so the bounds are read after layout. With empty data, the bottom area spans from
        // the container's bottom edge to the bottom line; otherwise it takes the whole root
        // height. Example: container bottom 600 and bottom line top 1500 give 900 for empty data.
        root.post(new Runnable() {
            @Override
            public void run() {
                int bottom = fragmentContainer.getBottom();
                ViewGroup.LayoutParams layoutParams = bottomLayout.getLayoutParams();
                layoutParams.height = isEmptyData ? (bottomLine.getTop() - bottom) : root.getHeight();
                bottomLayout.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Runs when a fragment expands or collapses its face grid. It resizes the shared container,
     * blocks scrolling while expanded, and copies the state to every other created fragment that
     * has faces, so switching tabs keeps one expand state. The fragment whose tag equals selectId
     * is skipped because it has already changed.
     */
    void onFaceLayoutchange(int height, boolean isExpand, String selectId) {
        ViewGroup.LayoutParams layoutParams = fragmentContainer.getLayoutParams();
        layoutParams.height = height;
        fragmentContainer.setLayoutParams(layoutParams);
        enableScroll(!isExpand);
        if (allFragment != null && (!("all").equals(selectId)) && allFragment.getFaceAdapter().getItemCount() != 0) {
            if (isExpand) {
                allFragment.setExpandState();
            } else {
                allFragment.setUnExpandState();
            }
        }
        if (vipFragment != null && !("vip").equals(selectId) && vipFragment.getFaceAdapter().getItemCount() != 0) {
            if (isExpand) {
                vipFragment.setExpandState();
            } else {
                vipFragment.setUnExpandState();
            }
        }
        if (blacklistFragment != null && !("blacklist").equals(selectId) && blacklistFragment.getFaceAdapter().getItemCount() != 0) {
            if (isExpand) {
                blacklistFragment.setExpandState();
            } else {
                blacklistFragment.setUnExpandState();
            }
        }
        if (whitelistFragment != null && !("whitelist").equals(selectId) && whitelistFragment.getFaceAdapter().getItemCount() != 0) {
            if (isExpand) {
                whitelistFragment.setExpandState();
            } else {
                whitelistFragment.setUnExpandState();
            }
        }
        // Unlike the four checks above, this one also tests the face adapter for null before
        // counting.
        if (unRegiserFragment != null && !("unregister").equals(selectId) && unRegiserFragment.getFaceAdapter() != null && unRegiserFragment.getFaceAdapter().getItemCount() != 0) {
            if (isExpand) {
                unRegiserFragment.setExpandState();
            } else {
                unRegiserFragment.setUnExpandState();
            }
        }
    }

    //面部和消息列表的高度综合(总高度)
    int getScreenValibleHeight() {
        // Returns the space between the bottom of the tab bar and whichever bottom bar is showing:
        // the delete bar in delete mode, else the bottom line. Example: tab bottom 200 and bottom
        // line top 1500 give 1300.
        if (deleterLayout.getVisibility() == View.VISIBLE) {
            return (deleterLayout.getTop() - tabLayout.getBottom());
        } else {
            return (bottomLine.getTop() - tabLayout.getBottom());
        }
    }

    /**
     * 显示或者隐藏fragment
     *
     * @param flag
     */
    public void setFaceFragmentVisible(boolean flag) {
        // Decides by the selected tab, not by the flag alone. For all and unregister the container
        // is always hidden.
        AiFaceFragment faceFragment = getCurrentFragment();
        if (faceFragment == allFragment || faceFragment == unRegiserFragment) {
            fragmentContainer.setVisibility(View.GONE);
        } else {
            fragmentContainer.setVisibility(flag ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Hides every created fragment, adds the target only when the manager has none under its tag,
     * and shows it. Restored or earlier-added fragments are therefore reused. The container is
     * then sized from the fragment's current state.
     */
    private void changeToFragment(AiFaceFragment aiFaceFragment, String fragmentTag) {
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        hideAllFragment(fragmentTransaction);
        if (supportFragmentManager.findFragmentByTag(fragmentTag) == null) {
            fragmentTransaction.add(R.id.fragment_container, aiFaceFragment, fragmentTag);
        }
        fragmentTransaction.show(aiFaceFragment);
        // Allowing state loss lets a tab swap commit after onSaveInstanceState without throwing;
        // the transaction itself runs later on the main thread.
        fragmentTransaction.commitAllowingStateLoss();

        if(aiFaceFragment.getFaceAdapter() != null){
            //适配器中的列表项为0.说明列表中還未加载面部
            if (aiFaceFragment.getFaceAdapter().getItemCount() == 0) {
                //则直接保留预留的高度
                onInitFinish(getScreenValibleHeight(), aiFaceFragment);
                // Full height with scrolling off leaves no room for messages until the faces load.
                enableScroll(false);
                aiFaceFragment.onRefresh();
            } else if (!aiFaceFragment.isExpand() && !aiFaceFragment.isEmptyFace()) {//然后判断当前适配器中的列表项不为0,且不为收起状态且不为空列表
                //则将底部的信息列表留出两行位置
                onInitFinish(aiFaceFragment.getExpandLayout().getHeight() +
                        aiFaceFragment.getFaceAdapter().getItemHeight() * 2, aiFaceFragment);
                // The height just set is the expand bar plus two face rows. Example: bar 120 px
                // and rows 150 px give 120 + 300 = 420. Scrolling is enabled so the messages below
                // can be reached.
                enableScroll(true);
                //如果说消息列表中的内容也为0. 则显示空视图并清空消息列表
                if (aiFaceFragment.getAdapter() != null && aiFaceFragment.getAdapter().getItemCount() == 0) {
                    // With no messages, the bottom area shrinks to the gap below the container.
                    // emptyListDate is posted so it measures after the visibility change.
                    setBottomLayoutHeght(true);
                    emptyLayout.setVisibility(View.VISIBLE);
                    messageList.setVisibility(View.GONE);
                    emptyLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            emptyListDate();
                        }
                    });
                } else {
                    //否则设置适配器将数据交换并将构建的视图显示出来
                    setBottomLayoutHeght(false);
                    emptyLayout.setVisibility(View.GONE);
                    messageList.setVisibility(View.VISIBLE);
                    // Rebinds the shared list to this tab's existing adapter, so returning to a
                    // tab shows its loaded messages without a new request.
                    messageList.setAdapter(aiFaceFragment.getAdapter());
                }
                //然后判断当前适配器中列表项不为0 且当前状态为展开状态 或者为空列表 展开状态
            } else {
                //展开状态就将 除了消息列表留存的高度外的其他位置填入新添加的视图
                onInitFinish(getScreenValibleHeight(), aiFaceFragment);
                enableScroll(false);
            }
        }else{
            // Without a face adapter, the fragment gets the full height with scrolling off, as on
            // a first load.
            enableScroll(false);
            onInitFinish(getScreenValibleHeight(), aiFaceFragment);
        }
        //然后重新刷新当前的面部视图
        if (aiFaceFragment.isNeedRefreshFace()) {
            aiFaceFragment.onRefresh();
        }
    }

    /**
     * Fragment和Activity关联时调用
     */
    public void onFragmentAttach() {
        // Rebinds the shared list to whichever tab is selected now, which may differ from the
        // fragment that triggered the call.
        AiFaceFragment faceFragment = getCurrentFragment();
        if (faceFragment != null)
            messageList.setAdapter(faceFragment.getAdapter());
    }

    /**
     * 隐藏所有Fragment
     *
     * @param fragmentTransaction 将当前显示的Fragment隐藏
     */
    private void hideAllFragment(FragmentTransaction fragmentTransaction) {
        // Only created fragments are hidden. Null fields belong to tabs that were never added.
        if (allFragment != null) fragmentTransaction.hide(allFragment);
        if (vipFragment != null) fragmentTransaction.hide(vipFragment);
        if (blacklistFragment != null) fragmentTransaction.hide(blacklistFragment);
        if (whitelistFragment != null) fragmentTransaction.hide(whitelistFragment);
        if (unRegiserFragment != null) fragmentTransaction.hide(unRegiserFragment);
    }


    private void initIntentData() {
        // All three extras are read here. os is parsed right away for the statistics check, so a
        // non-numeric value fails during onCreate.
        cid = getIntent().getStringExtra("cid");
        alias = getIntent().getStringExtra("alias");
        os = getIntent().getStringExtra("os");
        setTitle(alias);
        //具备流量统计的 才显示统计入口
        supportStatistic = DeviceParamUtil.isSupportStatistic(Integer.valueOf(os));
        if (supportStatistic) {
            // The statistics icon opens AiStatisticActivity and passes only the cid.
            setSecondIcon(R.drawable.flow_statistics, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), AiStatisticActivity.class);
                    intent.putExtra("cid", cid);
                    AiMessageDetailsActivity.this.startActivity(intent);
                }
            });
        }

        // The more icon and the cancel button share the right side of the title bar.
        // enterDeleteMode and cancelDeleteMode toggle which one is visible.
        setRightImageView(R.drawable.msg_more_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMorePop();
            }
        });

        setRightBtn(R.string.CANCEL, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDeleteMode();
            }
        });
        // The screen starts outside delete mode, so only the more icon shows.
        mRightView.setVisibility(View.GONE);


        // OssState comes from getInstance and its cid is overwritten here, so the presenter built
        // on it addresses this device.
        OssState ossState = OssState.getInstance();
        ossState.setCid(cid);
        presenter = new FaceOperationPresenter(ossState);
    }

    /**
     * 获取消息列表(类型，数据)
     * <p>
     * 无论是下拉刷新还是上拉加载
     *
     * @param selectType
     * @param selectId
     * @param aiFaceFragment
     */
    public void loadMessageDateList(int selectType, String selectId, long messageTime, AiFaceFragment aiFaceFragment) {
        // Entry point for fragment-driven loads. It reads the stored push type and always asks for
        // the loading dialog.
        int pushType = PreferenceUtil.getTempearturePushType();
        loadMessageDateList(pushType, selectType, selectId, messageTime, aiFaceFragment, true);

    }

    /**
     * 因为要区分 当前是下拉刷新还是上拉加载的行为,所以加载的时候设置的是参数
     *
     * @param selectType
     * @param selectId
     * @param messageTime
     * @param aiFaceFragment
     * @param needLoading
     */
    public void loadMessageDateList(int pushType, int selectType, String selectId, final long messageTime, final AiFaceFragment aiFaceFragment, final boolean needLoading) {
        // messageTime 0 asks for the first page; any other value continues after the cursor the
        // fragment stored from the previous page. needLoading controls only whether onLoading
        // shows the dialog.
        presenter.getVisitorMessageList(pushType, selectType, selectId, messageTime, new FaceOperationPresenter.FaceFigureResult() {
            @Override
            public void onLoading() {
                // Pull-to-refresh passes false because the swipe spinner is already showing.
                if (needLoading) {
                    progressDialogUtil.showDialog("");
                }
            }

            @Override
            public void onDismissLoading() {
                // Clears both the dialog and the swipe spinner, so either way of starting a load
                // ends here.
                progressDialogUtil.dismissDialog();
                stopRefresh();
            }


            @Override
            public void onVisitorMessageListReady(MessageMapper.FetchMsgListRsp fetchMsgListRsp) {
                List<MessageMapper.DPHeader> list = fetchMsgListRsp.dataList;
                //可以滑动
                enableScroll(!AiFaceFragment.isExpand);
                //首次加载且没有数据时显示空视图
                boolean visible = (list == null || fetchMsgListRsp.dataList.size() == 0) && messageTime == 0;
                // The empty view appears only when a first page is empty. An empty later page
                // (messageTime not 0) just shows the list unchanged. Example: time 0 and 0 items
                // shows the empty view; time 5000 and 0 items keeps the rows already loaded. The
                // empty view is applied one second later, and the dialog closes after
                // emptyListDate has measured.
                if (visible) {
                    bottomLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setBottomLayoutHeght(true);
                            emptyLayout.setVisibility(View.VISIBLE);
                            messageList.setVisibility(View.GONE);
                            emptyLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    emptyListDate();
                                    progressDialogUtil.dismissDialog();
                                }
                            });
                        }
                    }, 1000);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    messageList.setVisibility(View.VISIBLE);
                    setBottomLayoutHeght(false);
                    // For a non-empty page, binds this fragment's adapter and hands it the page,
                    // messageTime and the current cloud flag. The last item's version is stored as
                    // the next cursor: a page ending at version 800 makes 800 the messageTime of
                    // the next request.
                    if (list != null && list.size() != 0) {
                        messageList.setAdapter(aiFaceFragment.getAdapter());
                        aiFaceFragment.getAdapter().setData(list, messageTime, isCloudOpend, AiMessageDetailsActivity.this);
                        aiFaceFragment.setMessageTime(list.get(list.size() - 1).version);
                        progressDialogUtil.dismissDialog();
                    }
                }
            }
        });
    }

    /**
     * 获取cloud状态
     */
    private void getCloudStatus() {
        SLog.i("webplay getcloudstatus");
        // Only service_status 2 sets the flag true; a failed request or any other status sets
        // false. A result that arrives after a list load affects only later loads, because setData
        // receives a copy of the flag.
        Oss.getInstance().getOssStatus(cid, new Oss.ResultCallback2<CloudStatus>() {
            @Override
            public void onResult(boolean isSuccess, CloudStatus status, String errorMsg) {
                if (isSuccess) {
                    if (status.service_status == 2) {
                        isCloudOpend = true;
                    } else {
                        isCloudOpend = false;
                    }
                } else {
                    isCloudOpend = false;
                }
            }
        });
    }

    /**
     * 显示空数据的图层
     */
    private void emptyListDate() {
        // Sizes the empty view to the gap between the container's bottom and the bottom line. It
        // also clears the current adapter, so a later changeToFragment sees a zero count and shows
        // the empty view again.
        int bottom = fragmentContainer.getBottom();
        ViewGroup.LayoutParams layoutParams = emptyLayout.getLayoutParams();
        layoutParams.height = bottomLine.getTop() - bottom;
        emptyLayout.setLayoutParams(layoutParams);
        emptyLayout.setVisibility(View.VISIBLE);
        AiFaceFragment faceFragment = getCurrentFragment();
        if (faceFragment != null && faceFragment.getAdapter() != null) {
            faceFragment.getAdapter().clearData();
        }
    }

    /**
     * 显示更多的pop
     */
    private void showMorePop() {
        //添加背景的部分
        backgroundAlpha(0.5f);
        // The window is dimmed while the popup is open, and the dismiss listener restores full
        // alpha.
        AiFaceMenuPopwindow aiFaceMenuPopwindow = new AiFaceMenuPopwindow(this, cid);
        aiFaceMenuPopwindow.setOnDeleteSelectListener(new AiFaceMenuPopwindow.OnDeleteSelectListener() {
            @Override
            public void onDeleteSelete() {
                enterDeleteMode();
            }
        });
        AiFaceFragment faceFragment = getCurrentFragment();
        // Delete is disabled when the current tab has no messages or no faces. Because && binds
        // tighter than ||, each side is checked on its own.
        if (faceFragment != null && faceFragment.getAdapter() != null && faceFragment.getAdapter().getItemCount() == 0
                ||
                (faceFragment != null && faceFragment.getFaceAdapter() != null
                        && faceFragment.getFaceAdapter().getItemCount() == 0)) {
            aiFaceMenuPopwindow.disableDelete();
        }
        aiFaceMenuPopwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        // Anchored to the more icon, which is visible whenever delete mode is off.
        aiFaceMenuPopwindow.show(mRightImageView);
    }

    public void backgroundAlpha(float alpha) {
        // Alpha below 1 also sets FLAG_DIM_BEHIND, and 1 or more clears it, so a call with 1f
        // undoes a dimmed state.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
        if (alpha < 1){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }


    /**
     * 使能界面的滑动
     *
     * @param enable
     */
    void enableScroll(boolean enable) {
        // When disabled, the bottom area is hidden and the scroll view jumps to the top, keeping
        // the face area pinned while expanded.
        if (enable) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
            scrollView.scrollTo(0, 0);
        }
        // Any call while the current tab has an adapter leaves delete mode. Tab swaps, expand
        // changes and list loads therefore all clear a pending selection.
        AiFaceFragment faceFragment = getCurrentFragment();
        if (faceFragment != null && faceFragment.getAdapter() != null) {
            cancelDeleteMode();
        }
    }

    public AiFaceFragment getCurrentFragment() {
        // Reads the live tab selection once the tab bar is bound, and falls back to the saved
        // index only before that. It returns null for -1 (no selection) or for a tab whose
        // fragment was never created.
        int position = (tabLayout == null) ? currentPostion : tabLayout.getSelectedTabPosition();
        AiFaceFragment faceFragment = null;
        switch (position) {
            case 0:
                faceFragment = allFragment;
                break;
            case 1:
                faceFragment = vipFragment;
                break;
            case 2:
                faceFragment = blacklistFragment;
                break;
            case 3:
                faceFragment = whitelistFragment;
                break;
            case 4:
                faceFragment = unRegiserFragment;
                break;
        }
        return faceFragment;
    }

    /**
     * 界面点击按钮处理
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.del_all_msg:
                // Toggles select-all. The first press checks every row and keeps the button
                // active; the second unchecks them and greys it out. isDeleteAll then decides
                // which delete path the dialog takes.
                if (!isDeleteAll) {
                    mDelAllView.setTextColor(getResources().getColor(R.color.white));
                    mDelAllView.setBackgroundResource(R.drawable.bg_message_del_all_selector);
                    AiFaceFragment faceFragment = getCurrentFragment();
                    if (faceFragment != null && faceFragment.getAdapter() != null) {
                        faceFragment.getAdapter().selectAll(true);
                    }
                    isDeleteAll = true;
                } else {
                    mDelAllView.setTextColor(getResources().getColor(R.color.del_all_message_unenable));
                    mDelAllView.setBackgroundResource(R.drawable.bg_message_del_all_unenable);
                    isDeleteAll = false;
                    AiFaceFragment faceFragment = getCurrentFragment();
                    if (faceFragment != null && faceFragment.getAdapter() != null) {
                        faceFragment.getAdapter().selectAll(false);
                    }
                }

                break;
            case R.id.del: //显示删除Dialog
                showDeleteDialog(isDeleteAll);
                break;
            case R.id.back_top:
                // Resets both the inner list and the outer scroll view, then hides the button.
                messageList.scrollToPosition(0);
                scrollView.scrollTo(0, 0);
                imageView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 显示删处Dialog
     *
     * @param isDeleteAll
     */
    private void showDeleteDialog(final boolean isDeleteAll) {
        // isDeleteAll is passed in when the dialog opens, so the delete button's handler is fixed
        // at that moment.
        mDelDialog = new Dialog(this, R.style.func_dialog);
        View inflate = View.inflate(this, R.layout.dialog_deldevice, null);
        TextView btnCancel = inflate.findViewById(R.id.btn_cancel);
        // Cancel both closes the dialog and leaves delete mode.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDelDialog.dismiss();
                cancelDeleteMode();
            }
        });
        Button mBtnDel = inflate.findViewById(R.id.del);
        mBtnDel.setText(R.string.DELETE);
        // The delete-all path sends three fixed pairs, not the adapter's selection. On success it
        // clears the adapter, shows the empty view and leaves delete mode.
        if (isDeleteAll) {
            mBtnDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDelDialog.dismiss();
                    List<MessageMapper.DPPair> dpPairs = new ArrayList<>();
                    dpPairs.add(new MessageMapper.DPPair(222, -1L));
                    dpPairs.add(new MessageMapper.DPPair(526, -1L));
                    dpPairs.add(new MessageMapper.DPPair(527, -1L));
                    presenter.deleteMessage(dpPairs, cid, new FaceOperationPresenter.FaceFigureResult() {
                        @Override
                        public void onLoading() {
                            progressDialogUtil.showDialog("");
                        }

                        @Override
                        public void onDismissLoading() {
                            progressDialogUtil.dismissDialog();
                        }

                        @Override
                        public void onMsgDeleted() {
                            AiFaceFragment faceFragment = getCurrentFragment();
                            if (faceFragment != null && faceFragment.getAdapter() != null) {
                                faceFragment.getAdapter().clearData();
                            }
                            emptyListDate();
                            cancelDeleteMode();
                        }

                        @Override
                        public void onDeleteMsgFailed() {
                            // Failure, timeout and error only show a toast. Delete mode stays on,
                            // so the selection remains for another try.
                            ToastUtil.showToast(AiMessageDetailsActivity.this, getString(R.string.Cloud_Delete_fail));
                        }

                        @Override
                        public void onOperationTimeout() {
                            ToastUtil.showToast(AiMessageDetailsActivity.this, getString(R.string.Request_TimeOut));
                        }

                        @Override
                        public void onOperationError() {
                            ToastUtil.showToast(AiMessageDetailsActivity.this, getString(R.string.WIFI_ERR_INFO));
                        }
                    });
                }
            });
        } else {
            mBtnDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDelDialog.dismiss();
                    AiFaceFragment faceFragment = getCurrentFragment();
                    if (faceFragment != null && faceFragment.getAdapter() != null) {
                        // Sends the adapter's checked items. Nothing is sent when the current tab
                        // has no adapter.
                        presenter.deleteMessage(faceFragment.getAdapter().getDelete(), cid, new FaceOperationPresenter.FaceFigureResult() {
                            @Override
                            public void onLoading() {
                                progressDialogUtil.showDialog("");
                            }

                            @Override
                            public void onDismissLoading() {
                                progressDialogUtil.dismissDialog();
                            }

                            @Override
                            public void onMsgDeleted() {
                                AiFaceFragment faceFragment = getCurrentFragment();
                                boolean needRefresh = false;
                                if (faceFragment != null && faceFragment.getAdapter() != null) {
                                    // deleteSucess empties the list; it is then loaded again
                                    // from the newest message.
                                    needRefresh = faceFragment.getAdapter().deleteSucess();
                                }
                                // When deleteSucess returns true, messages reload from time 0 with
                                // the loading dialog. Either way, delete mode ends afterward.
                                if (needRefresh) {
                                    faceFragment.setMessageTime(0);
                                    loadMessageDateList(faceFragment.selectType, faceFragment.selectId, 0, faceFragment);
                                }
                                cancelDeleteMode();
                            }

                            @Override
                            public void onDeleteMsgFailed() {
                                ToastUtil.showToast(AiMessageDetailsActivity.this, getString(R.string.Cloud_Delete_fail));
                            }

                            @Override
                            public void onOperationTimeout() {
                                ToastUtil.showToast(AiMessageDetailsActivity.this, getString(R.string.Request_TimeOut));
                            }

                            @Override
                            public void onOperationError() {
                                ToastUtil.showToast(AiMessageDetailsActivity.this, getString(R.string.WIFI_ERR_INFO));
                            }
                        });
                    }
                }
            });
        }
        mDelDialog.setContentView(inflate);
        // Touching outside only dismisses the dialog; unlike cancel, it keeps delete mode on.
        mDelDialog.setCanceledOnTouchOutside(true);
        mDelDialog.show();
    }

    /**
     * 是否能删除当前内容
     *
     * @param isSelected
     */
    public void onDeleteEnable(boolean isSelected) {
        // Enables the delete button only while isSelected is true. The null check guards calls
        // made before onCreate binds the button.
        if (btnDelete != null) {
            btnDelete.setEnabled(isSelected);
        }
    }

    public void onSelectAll(boolean isSelectAll) {
        // Changes only the button style, not isDeleteAll. A full selection made row by row
        // therefore still uses the checked-items delete path.
        if (!isSelectAll) {
            mDelAllView.setTextColor(getResources().getColor(R.color.del_all_message_unenable));
            mDelAllView.setBackgroundResource(R.drawable.bg_message_del_all_unenable);
        } else {
            mDelAllView.setTextColor(getResources().getColor(R.color.white));
            mDelAllView.setBackgroundResource(R.drawable.bg_message_del_all_selector);
        }
    }

    public void refreshDueToDelete() {
        // Marks every created fragment to reload faces when it is next shown, and reloads the
        // current one now.
        allFragment.setNeedRefreshFace();
        if (vipFragment != null) vipFragment.setNeedRefreshFace();
        if (blacklistFragment != null) blacklistFragment.setNeedRefreshFace();
        if (whitelistFragment != null) whitelistFragment.setNeedRefreshFace();
        if (unRegiserFragment != null) unRegiserFragment.setNeedRefreshFace();
        AiFaceFragment faceFragment = getCurrentFragment();
        if (faceFragment != null) {
            faceFragment.onRefresh();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results that carry data are handled.
        if (resultCode != Activity.RESULT_OK || data == null) return;
        switch (requestCode) {
            // One result for this request may carry several flags, and each is checked on its own.
            case 1234:
                if (data.hasExtra("DELETE_SUCCESS") && data.getBooleanExtra("DELETE_SUCCESS", false)) {
                    refreshDueToDelete();
                }
                if (data.hasExtra("RENAME_SUCCESS")) {
                    String faceId = data.getStringExtra("RENAME_SUCCESS");
                    // A rename updates only the current tab's face adapter by face id. Other tabs
                    // keep the old name until they reload.
                    if (!TextUtils.isEmpty(faceId)) {
                        AiFaceFragment faceFragment = getCurrentFragment();
                        if (faceFragment != null && faceFragment.getFaceAdapter() != null) {
                            faceFragment.getFaceAdapter().updataName(faceId);
                        }
                    }
                }
                // Any presence of this extra triggers the reload, whatever its value. Every
                // created fragment is marked, including unregister.
                if (data.hasExtra("ATTEND_PERSON_SUCCESS")) {
                    allFragment.setNeedRefreshFace();
                    if (vipFragment != null) vipFragment.setNeedRefreshFace();
                    if (blacklistFragment != null) blacklistFragment.setNeedRefreshFace();
                    if (whitelistFragment != null) whitelistFragment.setNeedRefreshFace();
                    if (unRegiserFragment != null) unRegiserFragment.setNeedRefreshFace();
                    AiFaceFragment faceFragment = getCurrentFragment();
                    if (faceFragment != null) {
                        faceFragment.onRefresh();
                    }
                }
                break;
            case 12345:
                // Registration marks every tab except unregister for reload, then reloads the
                // current tab, which may be unregister.
                if (data.getBooleanExtra("REGISTER_SUCCESS", false)) {
                    allFragment.setNeedRefreshFace();
                    if (vipFragment != null) vipFragment.setNeedRefreshFace();
                    if (blacklistFragment != null) blacklistFragment.setNeedRefreshFace();
                    if (whitelistFragment != null) whitelistFragment.setNeedRefreshFace();
                    AiFaceFragment faceFragment = getCurrentFragment();
                    if (faceFragment != null) {
                        faceFragment.onRefresh();
                    }
                }
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written before super so the index goes into the bundle that onCreate reads back,
        // alongside the fragments restored by tag.
        outState.putInt("position", currentPostion);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCountryChanged(int countryId, String areaId, String name, int exchangeType) {
        // Re-reads the stored count to show or hide the tip bar.
        updateAreaTipsView();
    }

    void onAreaTipCloseClicked() {
        Log.e(TAG, "onAreaTipCloseClicked");
        // Hides the tip for now only. The stored count is untouched, so the next resume may show
        // it again.
        mSetLanguageTipsContainer.setVisibility(View.GONE);
    }

    void onAreaTipSettingClicked() {
        Log.e(TAG, "onAreaTipSettingClicked: ");
        // Opens area settings with behavior 0. onResume checks the tip again when the user
        // returns.
        Intent i = new Intent(this, AreaSettingActivity.class);
        i.putExtra("behavior", 0);
        startActivity(i);
    }
}
