/*
 * Paged list of registered visitors for one device and range. Pages load from an offset equal to
 * the number of records already shown. Only the top-visitor feed is used; the other IDataProvider
 * callbacks are ignored. A short or failed page stops further loading, and the empty view shows
 * whenever no records exist.
 */
package com.talririo.smartcall.activity.message.statistic;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.activity.message.statistic.help.AiStatisticPresenter;
import com.talririo.smartcall.adapter.AiStatisticsAdapter;
import com.talririo.smartcall.base.BaseActivity;
import com.talririo.smartcall.entity.AiStatisticVipOrderByVisitNumberBean;
import com.talririo.smartcall.entity.AiStatisticVisitorDetailBean;
import com.talririo.smartcall.entity.AiStatisticVisitorDistributionBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Full list of the registered visitors of a device (extra "cid"), most visits first, for the range
 * of extra "type" (1: 24 hours, 2: 7 days, 3: 30 days). Pages of PAGE_SIZE load as the end of the
 * list is reached. Uses the access token that the statistics screen fetched.
 */
public class RegisterStatisticsLIstActivity extends BaseActivity implements IDataProvider {

    /**
     * Page size requested each time; a page returned shorter than this is taken as the last.
     */
    private static final int PAGE_SIZE = 20;

    private final List<AiStatisticVipOrderByVisitNumberBean.VisitorRecord> records = new ArrayList<>();
    private AiStatisticsAdapter adapter;
    private AiStatisticPresenter presenter;
    private TextView emptyView;
    private String cid;
    private int type;
    /**
     * Set while a page request is outstanding, so scrolling cannot send a second one.
     */
    private boolean loading;
    /**
     * Cleared by a short or failed page; nothing loads after that.
     */
    private boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_statistics_list);
        cid = getIntent().getStringExtra("cid");
        // Unknown types fall back to the 24-hour title through titleRes.
        type = getIntent().getIntExtra("type", AiStatisticPresenter.LOAD_TYPE_24_HOURS);
        setTitle(getString(titleRes(type)));
        emptyView = findViewById(R.id.tv_empty_view);
        RecyclerView list = findViewById(R.id.rv_register_statistics);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        list.setLayoutManager(layoutManager);
        adapter = new AiStatisticsAdapter(this, records);
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Triggered when the last record is visible. With no records both sides are -1, so
                // an empty list asks again; loading and hasMore stop repeats.
                if (layoutManager.findLastVisibleItemPosition() >= records.size() - 1) loadMore();
            }
        });
        presenter = new AiStatisticPresenter(cid);
        // First page, sent before any scroll.
        loadMore();
    }

    private void loadMore() {
        if (loading || !hasMore) return;
        loading = true;
        Calendar end = Calendar.getInstance();
        // The end time is the start of the current hour; it is passed along with the current time
        // in milliseconds.
        end.set(Calendar.MINUTE, 0);
        end.set(Calendar.SECOND, 0);
        presenter.listVipOrderByVisitNumber(cid, System.currentTimeMillis(), end.getTimeInMillis(), type,
                PAGE_SIZE, records.size(), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the presenter when the screen is destroyed.
        presenter.release();
    }

    private static int titleRes(int type) {
        switch (type) {
            case AiStatisticPresenter.LOAD_TYPE_7_DAYS:
                return R.string.VISIT_TIMES_WITHIN_7DAYS;
            case AiStatisticPresenter.LOAD_TYPE_30_DAYS:
                return R.string.VISIT_TIMES_WITHIN_30DAYS;
            default:
                return R.string.VISIT_TIMES_WITHIN_24HRS;
        }
    }

    @Override
    public void feedVipOrderByVisitNumber(AiStatisticVipOrderByVisitNumberBean bean) {
        loading = false;
        // A failed page ends paging; a short page is the last one.
        List<AiStatisticVipOrderByVisitNumberBean.VisitorRecord> page = bean == null ? null : bean.data;
        // Example: a page of 20 keeps paging, while 13 or a failed request stops it.
        hasMore = page != null && page.size() >= PAGE_SIZE;
        if (page != null) {
            records.addAll(page);
            adapter.notifyDataSetChanged();
        }
        // Updated after every page, so it also appears when the first page fails.
        emptyView.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Not used here, since this screen only requests the top-visitor list.
     */
    @Override
    public void setLoadType(int loadType) {
    }

    @Override
    public void loadDataFail() {
    }

    @Override
    public void feedVisitorDetail(AiStatisticVisitorDetailBean bean) {
    }

    @Override
    public void feedVisitorDistribution(AiStatisticVisitorDistributionBean bean) {
    }
}
