/*
 * Lets the user pick an area from an alphabetical list with sticky letter headers and a side
 * letter bar. In setting mode the pick is sent through AppConnector after a confirm dialog, and
 * the screen then waits up to 30 seconds for onCountryChanged. During that wait isSetting marks
 * the request as pending, and timeoutRunnable ends the wait if no reply comes. In choose mode the
 * finish button only hands the picked code back to the caller. The stored area is reloaded on
 * every resume.
 */
package com.talririo.smartcall.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.base.RootActivity;
import com.talririo.smartcall.entity.AreaSettingItem;
import com.talririo.smartcall.utils.AppConnector;
import com.talririo.smartcall.utils.AreaListUtils;
import com.talririo.smartcall.utils.NetUtil;
import com.talririo.smartcall.utils.NotifyDialog;
import com.talririo.smartcall.utils.PreferenceUtil;
import com.talririo.smartcall.utils.ProgressDialogUtil;
import com.talririo.smartcall.utils.ToastUtil;
import com.talririo.smartcall.widget.SlideBar;
import com.lordario.SLog;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.List;

public class AreaSettingActivity extends RootActivity implements SlideBar.OnTouchLetterChangeListenner, AppConnector.CountryChangedListener {
    private final static String TAG = "AreaSettingActivity";

    /**
     * Intent extra that selects the mode; initView reads it, with BEHAVIOR_SETTING as the default.
     */
    public final static String BEHAVIOR = "behavior";
    public final static int BEHAVIOR_SETTING = 0;
    public final static int BEHAVIOR_CHOOSE = 1;

    private int behavior = BEHAVIOR_SETTING;
    /**
     * The area already stored for the account; it is only filled in setting mode, so in choose
     * mode it stays null.
     */
    private String areaCode;

    TextView mTitleView;
    TextView mRightBtn;
    RecyclerView mAreaListRecyclerView;
    SlideBar mSlideBar;
    TextView mAreaSettingTopTips;

    private ProgressDialogUtil progressDialogUtil;
    /**
     * True only between the confirm tap and the reply or the timeout, so replies this screen did
     * not ask for are ignored.
     */
    private boolean isSetting = false;
    /**
     * Posted on mRightBtn in showConfirmChangeAreaDialog. Clearing isSetting here also makes a
     * late onCountryChanged return early.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            mRightBtn.removeCallbacks(this);
            progressDialogUtil.dismissDialog();
            isSetting = false;
            ToastUtil.showFailToast(AreaSettingActivity.this, getString(R.string.SETTINGS_FAILED));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_setting);
        mTitleView = (TextView) findViewById(R.id.titleview);
        mRightBtn = (TextView) findViewById(R.id.right_btn);
        mAreaListRecyclerView = (RecyclerView) findViewById(R.id.area_list);
        mSlideBar = (SlideBar) findViewById(R.id.slide_bar);
        mAreaSettingTopTips = (TextView) findViewById(R.id.area_setting_top_tips);

        findViewById(R.id.ico_back).setOnClickListener((view) -> {
            Log.e(TAG, "onBackClicked");
            finish();
        });
        findViewById(R.id.right_btn).setOnClickListener((view) -> {
            Log.e(TAG, "onFinishClicked");
            String selectCode = getSelectedCountryCode();
            // Empty here means there is neither a list pick nor a stored area.
            if (TextUtils.isEmpty(selectCode)) {
                ToastUtil.showToast(this, getString(R.string.UNSELECTED_AREA_TIPS));
                return;
            }

            // The result is set before either branch, so the caller gets the country extra even
            // when a setting-mode request later succeeds and finishes the screen.
            setResult(RESULT_OK, getIntent().putExtra("country", selectCode));

            if (behavior == BEHAVIOR_SETTING) {
                // The network check comes first, so no request or timeout is armed while offline.
                if (!NetUtil.isNetworkAvailable(this)) {
                    ToastUtil.showFailToast(this, getString(R.string.OFFLINE_ERR_1));
                    return;
                }

                showConfirmChangeAreaDialog();

            } else if (behavior == BEHAVIOR_CHOOSE) {
                finish();
            }
        });

        initToolbar();

        initView();

        // Registered here and removed in onDestroy, so replies arrive for the whole life of the
        // screen, including while it is paused.
        AppConnector.getInstance().addCountryChangedListener(this);
    }

    private RecyclerView.LayoutManager mLayoutManager;
    private AreaListAdapter mAreaListAdapter;

    private void initView() {
        mAreaListAdapter = new AreaListAdapter();
        List<AreaSettingItem> areaSettingItems = AreaListUtils.getAreaList();
        mAreaListAdapter.set(areaSettingItems);

        mAreaListRecyclerView.setAdapter(mAreaListAdapter);

        mLayoutManager = new LinearLayoutManager(this);
        mAreaListRecyclerView.setLayoutManager(mLayoutManager);
        final StickyRecyclerHeadersDecoration headersDecoration = new StickyRecyclerHeadersDecoration(mAreaListAdapter);
        mAreaListRecyclerView.addItemDecoration(headersDecoration);

        mAreaListAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // The decoration caches its headers, so every full data change must drop them;
                // bindArea causes such a change.
                headersDecoration.invalidateHeaders();
            }
        });
        mSlideBar.setOnTouchLetterChangeListenner(this);
        mAreaListAdapter.setListener((pos, data) -> {
            Log.e(TAG, "onItemClicked: " + pos + ",item:" + data);
            // A tap only moves the checkmark locally; nothing is sent until the finish button is
            // pressed.
            mAreaListAdapter.bindArea(data.key);
            refreshFinish();
        });

        // Read here, before the first onResume, because reload and refreshFinish branch on it.
        behavior = getIntent().getIntExtra(BEHAVIOR, BEHAVIOR_SETTING);

        progressDialogUtil = new ProgressDialogUtil(this);
    }

    /**
     * In setting mode the button is disabled when the pick equals the stored area: with CN stored,
     * picking CN disables it and picking US enables it. With no stored area, same stays false and
     * the button stays enabled. In choose mode the button is always enabled.
     */
    private void refreshFinish() {
        if (behavior == BEHAVIOR_SETTING) {
            String code = getSelectedCountryCode();
            boolean same = false;
            if (!TextUtils.isEmpty(areaCode)) {
                same = TextUtils.equals(areaCode, code);
            }
            mRightBtn.setEnabled(!same);
        } else {
            mRightBtn.setEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        reload();
        refreshFinish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppConnector.getInstance().removeCountryChangedListener(this);
    }

    /**
     * Resets the adapter's pick to the stored area on each resume, so a pick made before leaving
     * the screen is replaced. In choose mode areaCode is null, so the pick is cleared.
     */
    private void reload() {
        if (behavior == BEHAVIOR_SETTING) {
            int cnc = PreferenceUtil.getAreaExchangeCount();
            // An exchange count of -1 leaves areaCode as it was instead of reading the stored
            // code.
            if (cnc != -1) {
                areaCode = PreferenceUtil.getAreaCode();
            }
        }

        boolean bSetting = behavior == BEHAVIOR_SETTING;
        mAreaSettingTopTips.setText(bSetting ? R.string.SELECT_AREA_TIPS : R.string.REGISTER_SELECT_AREA);
        Drawable d = null;
        if (bSetting) {
            d = getResources().getDrawable(R.drawable.btn_point);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set here;
            // without them the icon would have zero size.
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        }
        mAreaSettingTopTips.setCompoundDrawables(d, null, null, null);

        mAreaListAdapter.bindArea(areaCode);

        refreshFinish();
    }

    private void initToolbar() {
        mTitleView.setText(R.string.SELECT_AREA);
        mRightBtn.setVisibility(View.VISIBLE);
        mRightBtn.setText(R.string.FINISHED);

        mRightBtn.setTextColor(getResources().getColorStateList(R.color.message_del_color));
    }

    /**
     * A list pick wins; otherwise the stored area is used, so the finish button still has a code
     * when nothing was tapped.
     */
    private String getSelectedCountryCode() {
        String code = mAreaListAdapter.getSelectedCountryCode();
        if (TextUtils.isEmpty(code)) {
            code = areaCode;
        }
        return code;
    }

    /**
     * Used when the server answers 196; only the positive button remains, and the dialog cannot be
     * cancelled.
     */
    private void showExchangeAreaLimitDialog() {
        NotifyDialog dialog = new NotifyDialog(this);
        dialog.setCancelable(false);
        dialog.hideNegButton();
        dialog.setButtonText(R.string.OK, R.string.CANCEL);
        dialog.show(R.string.UNABLE_TO_SWITCH_AREA, (v) -> {
            dialog.dismiss();
        }, null);
    }

    private void showConfirmChangeAreaDialog() {
        // The code is captured when the dialog opens, so the code named in the message is the one
        // sent on OK.
        String code = getSelectedCountryCode();
        NotifyDialog dialog = new NotifyDialog(this);
        dialog.setCancelable(false);
        dialog.setButtonText(R.string.OK, R.string.CANCEL);
        dialog.show(
                getString(R.string.SELECT_AREA_CONFIRM_POP, AreaListUtils.getAreaCountryByCode(code))
                , (v) -> {
                    dialog.dismiss();
                    progressDialogUtil.showDialog(null);
                    isSetting = true;
                    AppConnector.getInstance().setAreaSetting(code);
                    // 30 * 1000 ms gives the server 30 seconds to answer through onCountryChanged
                    // before timeoutRunnable reports a failure.
                    mRightBtn.postDelayed(timeoutRunnable, 30 * 1000L);
                }, null);
    }

    @Override
    public void onTouchLetterChange(boolean isTouch, String letter) {
        Log.e(TAG, "onTouchLetterChange,isTouch:" + isTouch + ",letter:" + letter);
        // A letter with no matching item yields 0, so the list scrolls to the top. An offset of 0
        // puts the first item for the letter at the top edge.
        int position = mAreaListAdapter.getFirstHeaderPosition(letter);
        ((LinearLayoutManager) mLayoutManager).scrollToPositionWithOffset(position, 0);
    }

    @Override
    public void onCountryChanged(int code, String country, String ossurl, int time) {
        SLog.d("DGHcode:" + code + ",country:" + country + ",address:" + ossurl + ",modify time:" + time);
        // Changes this screen did not start, and replies that arrive after the timeout, are
        // ignored.
        if (!isSetting) {
            return;
        }
        isSetting = false;
        progressDialogUtil.dismissDialog();
        // Cancels the pending timeout so it cannot show a second, failing toast.
        mRightBtn.removeCallbacks(timeoutRunnable);
        // Code 0 closes the screen with a success toast, 196 shows the limit dialog, and any other
        // code shows a failure toast.
        if (code == 0) {
            ToastUtil.showSuccessToast(AreaSettingActivity.this, getString(R.string.PWD_OK_2));
            finish();
        } else if (code == 196) {
            showExchangeAreaLimitDialog();
        } else {
            ToastUtil.showFailToast(AreaSettingActivity.this, getString(R.string.SETTINGS_FAILED));
        }
    }

    public interface OnAreaItemClickListener {
        void onItemClicked(int pos, AreaSettingItem data);
    }

    /**
     * Holds the area list and the selected code. Each row's checkmark is derived from mCountryCode
     * at bind time, not stored per row.
     */
    private static class AreaListAdapter extends RecyclerView.Adapter<AreaViewHolder>
            implements StickyRecyclerHeadersAdapter<AreaHeaderViewHolder> {
        private List<AreaSettingItem> items = new ArrayList<>();
        private String mCountryCode;
        private OnAreaItemClickListener listener;

        public AreaListAdapter() {
            // The stable ids come from getItemId, which uses each item's hashCode.
            setHasStableIds(true);
        }

        @Override
        public AreaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_area_item, parent, false);
            AreaViewHolder holder = new AreaViewHolder(view);
            holder.itemView.setOnClickListener((v) -> {
                if (listener != null) {
                    // The position is read at click time because the row may have moved since it
                    // was bound; NO_POSITION means the row is being removed or rebound, so the tap
                    // is dropped.
                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    listener.onItemClicked(pos, getItem(pos));
                }
            });
            return holder;
        }

        public void setListener(OnAreaItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onBindViewHolder(AreaViewHolder holder, int position) {
            AreaSettingItem item = getItem(position);
            holder.mAreaText.setText(item.text);
            // Upper-casing both sides makes the match case-insensitive, so a key of cn shows the
            // check when CN is selected.
            if (item.key == null || mCountryCode == null) {
                holder.mCheckBox.setVisibility(View.GONE);
            } else {
                holder.mCheckBox.setVisibility(TextUtils.equals(item.key.toUpperCase(), mCountryCode.toUpperCase()) ? View.VISIBLE : View.GONE);
            }
        }

        public String getSelectedCountryCode() {
            return mCountryCode;
        }

        @Override
        public long getHeaderId(int position) {
            // Rows whose hanTag starts with the same character share one header; hanTag must not
            // be empty, or charAt(0) throws.
            return getItem(position).hanTag.charAt(0);
        }

        /**
         * Compares the whole hanTag, unlike getHeaderId, which uses only its first character;
         * returns 0 when nothing matches.
         */
        public int getFirstHeaderPosition(String hanTag) {
            for (int i = 0; i < items.size(); i++) {
                if (TextUtils.equals(hanTag, items.get(i).hanTag)) {
                    return i;
                }
            }
            return 0;
        }

        @Override
        public AreaHeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_area_header, parent, false);
            return new AreaHeaderViewHolder(view);
        }

        @Override
        public void onBindHeaderViewHolder(AreaHeaderViewHolder holder, int position) {
            // The root view of the header layout is itself a TextView.
            TextView textView = (TextView) holder.itemView;
            AreaSettingItem item = getItem(position);
            textView.setText(String.valueOf(item.hanTag));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Copies into the adapter's own list and does not notify; initView calls it before
         * setAdapter, so no notify is needed there.
         */
        public void set(List<AreaSettingItem> items) {
            this.items.clear();
            this.items.addAll(items);
        }

        public AreaSettingItem getItem(int pos) {
            return items.get(pos);
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).hashCode();
        }

        /**
         * Redraws only when the code actually changes; TextUtils.equals treats two nulls as equal,
         * so binding null twice does nothing.
         */
        public void bindArea(String code) {
            if (!TextUtils.equals(mCountryCode, code)) {
                mCountryCode = code;
                notifyDataSetChanged();
            }
        }
    }

    static class AreaViewHolder extends RecyclerView.ViewHolder {
        TextView mAreaText;
        ImageView mCheckBox;

        public AreaViewHolder(View itemView) {
            super(itemView);
            mAreaText = itemView.findViewById(R.id.area_text);
            mCheckBox = itemView.findViewById(R.id.checkbox);
        }
    }

    private static class AreaHeaderViewHolder extends RecyclerView.ViewHolder {
        public AreaHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
