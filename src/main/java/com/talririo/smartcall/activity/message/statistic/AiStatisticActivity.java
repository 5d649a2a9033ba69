/*
 * Screen showing a device's visitor statistics for one of three ranges. A load shows the loading
 * overlay, and the presenter then calls setLoadType, which resets the count of awaited results to
 * three. After that come the visitor detail, distribution and top-visitor feeds, each filling its
 * own part. The overlay goes once all three are in, and the failure view shows only if none
 * succeeded. The presenter also follows the activity's resume, pause and destroy.
 */
package com.talririo.smartcall.activity.message.statistic;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.activity.message.statistic.help.AiStatisticDetailHelper;
import com.talririo.smartcall.activity.message.statistic.help.AiStatisticLineHelper;
import com.talririo.smartcall.activity.message.statistic.help.AiStatisticPieHelper;
import com.talririo.smartcall.activity.message.statistic.help.AiStatisticPresenter;
import com.talririo.smartcall.activity.message.statistic.help.AiStatisticStateHelper;
import com.talririo.smartcall.activity.message.statistic.help.AiStatisticTableHelper;
import com.talririo.smartcall.base.BaseActivity;
import com.talririo.smartcall.entity.AiStatisticVipOrderByVisitNumberBean;
import com.talririo.smartcall.entity.AiStatisticVisitorDetailBean;
import com.talririo.smartcall.entity.AiStatisticVisitorDistributionBean;

/**
 * Visitor statistics of a face-recognition device (extra "cid") over the last 24 hours, 7 days or
 * 30 days: totals table, visits line chart, gender/age charts and the most frequent registered
 * visitors. Switching the range reloads all parts.
 */
public class AiStatisticActivity extends BaseActivity implements IDataProvider {

    /** Holds the loading / error overlay (read by AiStatisticStateHelper). */
    public FrameLayout mStateContainer;
    /** The scrolling content with the statistics parts. */
    public View mScrollerContainer;

    /**
     * Runs the requests for the cid and feeds the results back to this activity through
     * IDataProvider.
     */
    private AiStatisticPresenter presenter;
    private AiStatisticStateHelper stateHelper;
    private AiStatisticTableHelper tableHelper;
    private AiStatisticLineHelper lineHelper;
    private AiStatisticPieHelper pieHelper;
    private AiStatisticDetailHelper detailHelper;
    /**
     * Range of the current results, passed to every helper so each part formats for that range.
     */
    private int loadType = AiStatisticPresenter.LOAD_TYPE_24_HOURS;
    /** Results still awaited of the current load; the loading overlay goes when it reaches 0. */
    private int pending;
    /**
     * Set when at least one of the three feeds carried data.
     */
    private boolean anyResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_statistic);
        setTitle(getString(R.string.messages_statistic_title));
        String cid = getIntent().getStringExtra("cid");
        mStateContainer = findViewById(R.id.state_container);
        mScrollerContainer = findViewById(R.id.scroller_container);

        // Every helper owns one container of the layout; stateHelper also works on this activity's
        // overlay views.
        presenter = new AiStatisticPresenter(cid);
        stateHelper = new AiStatisticStateHelper(this, presenter);
        tableHelper = new AiStatisticTableHelper((LinearLayout) findViewById(R.id.statistic_table_container));
        lineHelper = new AiStatisticLineHelper((LinearLayout) findViewById(R.id.statistic_line_container));
        pieHelper = new AiStatisticPieHelper((LinearLayout) findViewById(R.id.statistic_pie_container));
        detailHelper = new AiStatisticDetailHelper((LinearLayout) findViewById(R.id.statistic_detail_container), cid);

        RadioGroup rangeGroup = findViewById(R.id.rg_statistic_range);
        // Any id other than the 7- and 30-day buttons loads 24 hours.
        rangeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb_statistic_7_days) {
                load(AiStatisticPresenter.LOAD_TYPE_7_DAYS);
            } else if (checkedId == R.id.rb_statistic_30_days) {
                load(AiStatisticPresenter.LOAD_TYPE_30_DAYS);
            } else {
                load(AiStatisticPresenter.LOAD_TYPE_24_HOURS);
            }
        });
        // The first load is started directly because the listener fires only when the checked
        // button changes.
        load(AiStatisticPresenter.LOAD_TYPE_24_HOURS);
    }

    private void load(int type) {
        stateHelper.showLoading();
        presenter.load(type, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The presenter follows the activity lifecycle from here on: resume, pause and release on
        // destroy.
        presenter.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The overlay is removed before the presenter is released, so no loading view outlives the
        // screen.
        stateHelper.hideLoading();
        presenter.release();
    }

    @Override
    public void setLoadType(int loadType) {
        this.loadType = loadType;
        // Three feeds follow each load: detail, distribution and top visitors.
        pending = 3;
        anyResult = false;
    }

    @Override
    public void loadDataFail() {
        // Without a token no feed follows, so the counter is bypassed and the failure view shows
        // at once.
        stateHelper.hideLoading();
        stateHelper.showLoadFail();
    }

    @Override
    public void feedVisitorDetail(AiStatisticVisitorDetailBean bean) {
        // One detail result drives both the totals table and the line chart.
        tableHelper.initView(bean, loadType);
        lineHelper.initView(bean, loadType);
        onResult(bean != null);
    }

    @Override
    public void feedVisitorDistribution(AiStatisticVisitorDistributionBean bean) {
        pieHelper.initView(bean, loadType);
        onResult(bean != null);
    }

    @Override
    public void feedVipOrderByVisitNumber(AiStatisticVipOrderByVisitNumberBean bean) {
        detailHelper.initView(bean, loadType);
        onResult(bean != null);
    }

    /** When the last of the three results is in: content if any came back, else the failure view. */
    private void onResult(boolean success) {
        // Example: detail null, distribution present, top visitors null gives pending 3, 2, 1, 0
        // with anyResult true, so the overlay hides and content shows. Three nulls show the
        // failure view instead.
        anyResult |= success;
        if (--pending > 0) return;
        stateHelper.hideLoading();
        if (!anyResult) {
            stateHelper.showLoadFail();
        }
    }
}
