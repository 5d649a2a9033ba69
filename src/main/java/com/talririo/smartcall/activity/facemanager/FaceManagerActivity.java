/*
 * Manages saved faces in three tabs, each backed by a FaceFragment of one data type: VIP,
 * blacklist and whitelist, in tab order. Tabs are labeled from FaceManagerPresenter.TITLE.
 * initFragment shows the VIP fragment at start, and each later tab selection goes through
 * switchFragment, which removes the current fragment and adds or shows the target by its tag. The
 * shown fragment reports counts back through the callback set on it, which rewrites the tab
 * labels, while the toolbar button toggles its edit mode. FaceEvent messages from EventBus reset
 * the matching tab's provider, and a region tip banner is refreshed on resume and on country
 * changes.
 */
package com.talririo.smartcall.activity.facemanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.activity.AreaSettingActivity;
import com.talririo.smartcall.activity.main.FeatureReddotManger;
import com.talririo.smartcall.activity.main.SearchActivity;
import com.talririo.smartcall.base.BaseActivity;
import com.talririo.smartcall.base.FaceEvent;
import com.talririo.smartcall.utils.AppConnector;
import com.talririo.smartcall.utils.PreferenceUtil;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FaceManagerActivity extends BaseActivity implements AppConnector.CountryChangedListener {
    private static final String TAG = "FaceManagerActivity";
    RelativeLayout mSetLanguageTipsContainer;
    TabLayout tabLayout;

    FaceManagerProvider mManagerProvider;
    FragmentManager supportFragmentManager;

    /**
     * Tab fragments are created lazily and kept in these fields, so a tab visited again reuses the
     * same instance.
     */
    FaceFragment vipFragment = null;
    FaceFragment normalFragment = null;
    FaceFragment blacklistFragment = null;
    /**
     * The fragment now in the container; edit mode changes and the removal on a tab switch act on
     * it.
     */
    FaceFragment current = null;
    /**
     * Title of the selected tab, sent to the search screen; it holds "VIP" before any tab change.
     */
    String current_type = "VIP";

    void onBackClicked() {
        Log.e(TAG, "onBackClicked");
        finish();
    }

    void startSearch() {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("search_type", "person");
        // The tab title travels under the extra key "VIP".
        intent.putExtra("VIP", current_type);
        startActivity(intent);
    }

    private int count = 0;

    /**
     * Only stores the count; onResume passes the stored value back in.
     */
    public void updateTitleView(int count) {
        this.count = count;
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, FaceManagerActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_manager);
        mSetLanguageTipsContainer = findViewById(R.id.set_language_tips);
        tabLayout = findViewById(R.id.tab_layout);

        findViewById(R.id.search_view).setOnClickListener((v) -> {
            startSearch();
        });

        findViewById(R.id.close).setOnClickListener((v) -> {
            onAreaTipCloseClicked();
        });

        findViewById(R.id.setting).setOnClickListener((v) -> {
            onAreaTipSettingClicked();
        });

        FeatureReddotManger.hideFeatureInApp(FeatureReddotManger.FeatrueEvent.FACE_MANAGER_ITEM);

        setRightBtn(R.string.DELETE, v -> onToolbarRightClicked());

        // Registered here and unregistered in onDestroy, so FaceEvent is received for the whole
        // life of the screen, also while it is paused.
        EventBus.getDefault().register(this);

        // 初始化标签
        for (String title : FaceManagerPresenter.TITLE) {
            // One tab per TITLE entry, in array order, so position i matches TITLE[i] both in the
            // listener and in updateSubTitleView.
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(title);
            tabLayout.addTab(tab);
        }

        supportFragmentManager = getSupportFragmentManager();

        mManagerProvider = new FaceManagerProvider();
        // Runs before the listener is set. Adding the first tab selects it without a callback, so
        // the VIP fragment is shown here rather than by the listener.
        initFragment();

        //当tab切换时，需要移除当前的fragment，显示对应的fragment
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 is VIP, 1 blacklist and 2 whitelist; an unknown position falls back
                // to VIP. The tag strings must match those in initFragment so that restored
                // fragments are found.
                switch (tab.getPosition()) {
                    case 0:
                        if (vipFragment == null) {
                            vipFragment = new FaceFragment();
                        }
                        // The type is set again on every selection, which also covers fragments
                        // restored by tag in initFragment.
                        vipFragment.setType(GroupPresent.DATA_TYPE.VIP);
                        switchFragment(vipFragment, "vip");
                        current_type = FaceManagerPresenter.TITLE[0];
                        break;
                    case 1:
                        if (blacklistFragment == null) {
                            blacklistFragment = new FaceFragment();
                        }
                        blacklistFragment.setType(GroupPresent.DATA_TYPE.BLACKLIST);
                        switchFragment(blacklistFragment, "blacklist");
                        current_type = FaceManagerPresenter.TITLE[1];
                        break;
                    case 2:
                        if (normalFragment == null) {
                            normalFragment = new FaceFragment();
                        }
                        normalFragment.setType(GroupPresent.DATA_TYPE.WHITELIST);
                        switchFragment(normalFragment, "whitelist");
                        current_type = FaceManagerPresenter.TITLE[2];
                        break;
                    default:
                        if (vipFragment == null) {
                            vipFragment = new FaceFragment();
                        }
                        vipFragment.setType(GroupPresent.DATA_TYPE.VIP);
                        switchFragment(vipFragment, "vip");
                        current_type = FaceManagerPresenter.TITLE[0];
                        break;

                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);


    }

    private boolean mEditMode;

    /**
     * Toggles one flag held by the activity and pushes the new value to the fragment now shown.
     */
    void onToolbarRightClicked() {
        Log.e(TAG, "onToolbarRightClicked,edit mode:" + mEditMode);
        current.setEditMode(!mEditMode);
        mEditMode = !mEditMode;
    }

    private void switchFragment(FaceFragment toFragment, String fg_tag) {

        // A fragment still attached under this tag is reused; otherwise toFragment is added under
        // the tag.
        Fragment targetFragment = supportFragmentManager.findFragmentByTag(fg_tag);

        FragmentTransaction transaction = supportFragmentManager.beginTransaction();

        if (targetFragment == null) {
            targetFragment = toFragment;
            transaction.add(R.id.fragment_container, toFragment, fg_tag);
        }
        if (current != null) {
            // The outgoing tab's fragment is removed, not hidden, so the next visit to that tab
            // adds the cached instance back.
            transaction.remove(current);
        }

        transaction.show(targetFragment);
        // Commits even if the activity state is already saved, in which case this change can be
        // lost on restore.
        transaction.commitAllowingStateLoss();

        // Records the fragment actually shown, so later edit-mode calls go to that instance.
        current = (FaceFragment) targetFragment;

        // Every shown fragment gets a callback, so its counts reach this activity.
        setCallback(current);

    }

    /**
     * Shows the VIP tab at start; an existing "vip" fragment is reused, otherwise a fresh one is
     * made and added. Restored tab fragments are kept, so the tabs set their type on them.
     */
    private void initFragment() {
        // Looks up each tag first, so fragments restored after recreation are reused instead of
        // added a second time.
        vipFragment = (FaceFragment) supportFragmentManager.findFragmentByTag("vip");
        blacklistFragment = (FaceFragment) supportFragmentManager.findFragmentByTag("blacklist");
        normalFragment = (FaceFragment) supportFragmentManager.findFragmentByTag("whitelist");
        FragmentTransaction ft = supportFragmentManager.beginTransaction();
        if (vipFragment == null) {
            vipFragment = new FaceFragment();
            ft.add(R.id.fragment_container, vipFragment, "vip");
        }
        ft.show(vipFragment);
        current = vipFragment;

        // The type is set on whichever instance is current, whether new or restored.
        current.setType(GroupPresent.DATA_TYPE.VIP);
        ft.commitAllowingStateLoss();

        setCallback(current);
    }

    private void setCallback(FaceFragment fg) {
        fg.setCallback(new FaceFragment.Callback() {
            @Override
            public void updateTitleView(int count) {
                FaceManagerActivity.this.updateTitleView(count);
            }

            @Override
            public void updateSubTitleView(int[] count) {
                // count must hold at least TITLE.length entries. With TITLE[0] = "A" and count[0]
                // = 3, the first tab reads "A(3)".
                for (int i = 0; i < FaceManagerPresenter.TITLE.length; i++) {
                    tabLayout.getTabAt(i).setText(FaceManagerPresenter.TITLE[i] + "(" + count[i] + ")");
                }
            }

            @Override
            public void updateEditMode(boolean edit, boolean isReset) {
                FaceManagerActivity.this.updateEditMode(edit, isReset);
            }
        });
    }

    void updateEditMode(boolean edit, boolean isResetNumber) {
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies the last count reported by a fragment.
        updateTitleView(count);
        updateAreaTipsView();
        // The listener is active only between onResume and onPause.
        AppConnector.getInstance().addCountryChangedListener(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        AppConnector.getInstance().removeCountryChangedListener(this);
    }

    private void updateAreaTipsView() {
        int recordCount = PreferenceUtil.getAreaExchangeCount();
        // The banner shows only when the stored count is -1; any other value hides it.
        mSetLanguageTipsContainer.setVisibility(recordCount == -1 ? View.VISIBLE : View.GONE);
    }

    void onAreaTipCloseClicked() {
        Log.e("FaceManagerActivity", "onAreaTipCloseClicked");
        // Hides the banner only for now: the next onResume or country change shows it again while
        // the stored count is still -1.
        mSetLanguageTipsContainer.setVisibility(View.GONE);
    }

    void onAreaTipSettingClicked() {
        Log.e("FaceManagerActivity", "onAreaTipSettingClicked: ");
        // Opens region settings with behavior 0.
        startActivity(new Intent(this, AreaSettingActivity.class)
                .putExtra("behavior", 0));
    }

    @Override
    public void onCountryChanged(int index, String code, String city, int country_df) {
        updateAreaTipsView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(FaceEvent event) {
        System.out.println("DHG 接收到FaceEvent：");
        // Type 1 resets the VIP tab, 4 the whitelist tab and 3 the blacklist tab. Other types are
        // ignored, and a tab never opened has no fragment to reset.
        switch (event.getType()) {
            case 1:
                if (vipFragment != null) {
                    vipFragment.getMManagerProvider().reset();
                }
                break;
            case 4:
                if (normalFragment != null) {
                    normalFragment.getMManagerProvider().reset();
                }
                break;
            case 3:
                if (blacklistFragment != null) {
                    blacklistFragment.getMManagerProvider().reset();
                }
                break;
        }


    }


}
