/*
 * Switches the panels inflated into the activity's state container between loading, error or
 * load-fail, and empty states, and wraps a progress dialog. The empty-state methods also hide or
 * restore the activity's scroll content. The confirm button shows the loading panel and asks the
 * presenter to repeat its last load with the remembered type and provider.
 */
package com.talririo.smartcall.activity.message.statistic.help;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.activity.message.statistic.AiStatisticActivity;
import com.talririo.smartcall.utils.ProgressDialogUtil;

import java.lang.ref.WeakReference;

public class AiStatisticStateHelper {
    private static final String TAG = "AiStatisticStateHelper";
    private ProgressDialogUtil mProgerssDialog;
    /**
     * Weak reference, so this helper does not keep the activity alive; showNetworkErrorView checks
     * it for null before use.
     */
    private WeakReference<AiStatisticActivity> mActivity;
    private FrameLayout mStateContainer;

    ViewGroup mNetworkErrorRoot;

    ViewGroup mLoadingRoot;
    TextView errorText;

    Button btnConfirm;

    TextView tvEmptyView;

    //是否正在执行显示动画
    private boolean isShowInProcessing;
    //是否正在执行隐藏动画
    private boolean isHiddenInProcessing;
    private AiStatisticPresenter mPresenter;
    private int mLoadType;

    /**
     * The layout is inflated into mStateContainer first, and every findViewById below searches
     * that container.
     */
    public AiStatisticStateHelper(AiStatisticActivity activity, AiStatisticPresenter presenter) {
        mActivity = new WeakReference<>(activity);
        mProgerssDialog = new ProgressDialogUtil(activity);
        mStateContainer = activity.mStateContainer;
        mPresenter = presenter;
        View.inflate(activity, R.layout.layout_network_error, activity.mStateContainer);
        mNetworkErrorRoot = activity.mStateContainer.findViewById(R.id.net_work_error_root);
        mLoadingRoot = activity.mStateContainer.findViewById(R.id.loading_root);
        errorText = activity.mStateContainer.findViewById(R.id.net_work_error_picture);
        btnConfirm = activity.mStateContainer.findViewById(R.id.confirm);
        tvEmptyView = activity.mStateContainer.findViewById(R.id.tv_empty_view);
        // This listener and the one set below go on the same R.id.confirm view; a View keeps only
        // one click listener, so the later one is the one that runs.
        activity.mStateContainer.findViewById(R.id.confirm).setOnClickListener(view -> {
            onRetryClicked();
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the loading panel and then reloads with the presenter's last load type and
                // data provider.
                mStateContainer.setVisibility(View.VISIBLE);
                mLoadingRoot.setVisibility(View.VISIBLE);
                presenter.load(presenter.getCurrentLoadType(), presenter.getCurrentDataPrivatder());
            }
        });
    }

    private void hideLoadingLayout() {
        mStateContainer.setVisibility(View.GONE);
        mLoadingRoot.setVisibility(View.GONE);
    }

    public void showLoading() {
        mProgerssDialog.showDialog("");
    }

    /**
     * Hides the whole state container as well as dismissing the dialog.
     */
    public void hideLoading() {
        hideLoadingLayout();
        mProgerssDialog.dismissDialog();
    }

    /**
     * Differs from showLoadFail only in the error text it shows.
     */
    public void showNetError() {
        mStateContainer.setVisibility(View.VISIBLE);
        tvEmptyView.setVisibility(View.GONE);
        mLoadingRoot.setVisibility(View.GONE);
        mNetworkErrorRoot.setVisibility(View.VISIBLE);
        errorText.setText(R.string.NO_NETWORK_DOOR);
    }

    public void showLoadFail() {
        mStateContainer.setVisibility(View.VISIBLE);
        tvEmptyView.setVisibility(View.GONE);
        mLoadingRoot.setVisibility(View.GONE);
        mNetworkErrorRoot.setVisibility(View.VISIBLE);
        errorText.setText(R.string.Item_LoadFail);

    }

    public void hideNetError() {
        mStateContainer.setVisibility(View.GONE);
    }

    /**
     * Also hides the activity's scroll content; hideEmptyView shows it again.
     */
    public void showEmptyView() {
        tvEmptyView.setVisibility(View.VISIBLE);
        mStateContainer.setVisibility(View.VISIBLE);
        mLoadingRoot.setVisibility(View.GONE);
        mNetworkErrorRoot.setVisibility(View.GONE);
        mActivity.get().mScrollerContainer.setVisibility(View.GONE);
    }

    public void hideEmptyView() {
        tvEmptyView.setVisibility(View.GONE);
        mStateContainer.setVisibility(View.GONE);
        mLoadingRoot.setVisibility(View.GONE);
        mNetworkErrorRoot.setVisibility(View.GONE);
        mActivity.get().mScrollerContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike showNetError, this leaves the empty view and the error text unchanged.
     */
    public void showNetworkErrorView() {
        AiStatisticActivity activity = mActivity.get();
        if (activity == null) {
            Log.i(TAG, "showLoadingFailedErrorView: activity is null");
            return;
        }
        activity.mStateContainer.setVisibility(View.VISIBLE);
        mNetworkErrorRoot.setVisibility(View.VISIBLE);
        mLoadingRoot.setVisibility(View.GONE);
    }

    void onRetryClicked() {
        Log.i(TAG, "onRetryClicked:");
    }

    public void animateTopSwitcher(final boolean show) {
        if (mActivity.get() == null) {
            Log.i(TAG, "animateTopSwitcher: activity is null");
        }
    }
}
