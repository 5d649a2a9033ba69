/*
 * Shows a short list of the top visitor records for one period and links to a full list screen,
 * filled through the presenter's view callbacks. The constructor inflates the layout into the
 * parent, binds its views and routes both "more" controls to onClickView. init then attaches a
 * non-scrolling list whose adapter is built on the shared visitorRecords list. initView records
 * the period type, sets the caption, and either shows the empty state or refills visitorRecords
 * and refreshes the adapter after a delay. A click opens RegisterStatisticsLIstActivity with the
 * last stored type and the cid.
 */
package com.talririo.smartcall.activity.message.statistic.help;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.activity.message.statistic.RegisterStatisticsLIstActivity;
import com.talririo.smartcall.adapter.AiStatisticsAdapter;
import com.talririo.smartcall.entity.AiStatisticVipOrderByVisitNumberBean;

import java.util.ArrayList;
import java.util.List;

public class AiStatisticDetailHelper implements AiStatisticPresenter.AiStatisticView<AiStatisticVipOrderByVisitNumberBean> {

    private Context context;
    /**
     * Period code: 1, 2 or 3 as mapped in getTotalDesStringRes, where any other value falls back
     * to the 24-hour caption. It is sent on as the "type" extra.
     */
    private int type = 1;
    private static final String TAG = "AiStatisticDetailHelper";
    TextView tvDataPeriodDes;
    RecyclerView rvRegisterList;
    TextView ivMoreIcon;
    TextView tvEmptyView;

    Button btnCheckMore;
    /**
     * Handed to the adapter in init. initView refills this same list with clear and addAll instead
     * of assigning a new one.
     */
    private List<AiStatisticVipOrderByVisitNumberBean.VisitorRecord> visitorRecords = new ArrayList<>();
    private AiStatisticsAdapter adapter;
    private final String cid;
    private boolean isDataLoading;
    private int mResultCode;
    private AiStatisticPresenter mPresenter;

    public AiStatisticDetailHelper(ViewGroup parent,String cid) {
        this.cid = cid;
        context = parent.getContext();
        // Passing the parent attaches the inflated layout to it, so the findViewById calls on the
        // parent below can reach the new children.
        View.inflate(parent.getContext(), R.layout.layout_ai_statistic_detail, parent);
        tvDataPeriodDes = parent.findViewById(R.id.tv_data_period_des);
        rvRegisterList = parent.findViewById(R.id.rv_regitster_details);
        ivMoreIcon = parent.findViewById(R.id.iv_more_icon);
        tvEmptyView = parent.findViewById(R.id.tv_empty_view);
        btnCheckMore = parent.findViewById(R.id.btn_check_more);
        // The icon and the button share one case in onClickView, so both open the same screen.
        parent.findViewById(R.id.iv_more_icon).setOnClickListener((v) -> onClickView(v));
        parent.findViewById(R.id.btn_check_more).setOnClickListener((v) -> onClickView(v));
        init();
    }


    private void init() {
        // The list itself cannot scroll vertically, so every row is laid out in place.
        rvRegisterList.setLayoutManager(new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        adapter = new AiStatisticsAdapter(context, visitorRecords);
        rvRegisterList.setAdapter(adapter);
    }

    @Override
    public void initView(AiStatisticVipOrderByVisitNumberBean aiStatisticVipOrderByVisitNumberBean, int statisticType) {
        // Stored before the empty check, so the caption and a later click use this period even
        // when no records arrive.
        type = statisticType;

        tvDataPeriodDes.setText(getTotalDesStringRes(statisticType));
        if (aiStatisticVipOrderByVisitNumberBean == null || aiStatisticVipOrderByVisitNumberBean.data == null ||
                aiStatisticVipOrderByVisitNumberBean.data.size() == 0) {
            onEmptyStatistic();
            return;
        }
        List<AiStatisticVipOrderByVisitNumberBean.VisitorRecord> list = aiStatisticVipOrderByVisitNumberBean.data;
        tvEmptyView.setVisibility(View.GONE);
        rvRegisterList.setVisibility(View.VISIBLE);
        // The button shows only when more than three records arrive: 4 records make it visible, 3
        // hide it.
        btnCheckMore.setVisibility(list.size() > 3 ? View.VISIBLE : View.GONE);
        // A list of exactly four is cut to three by removing index 3, which also changes the
        // bean's own list. Lists of five or more are kept whole.
        if (list.size() == 4) {
            list.remove(3);
        }
        visitorRecords.clear();
        visitorRecords.addAll(list);
        // The records are already in place, and the 500 ms delay only moves the redraw later on
        // the list's message queue.
        rvRegisterList.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        }, 500);

    }


    @Override
    public void onEmptyStatistic() {
        tvEmptyView.setVisibility(View.VISIBLE);
        rvRegisterList.setVisibility(View.GONE);
        btnCheckMore.setVisibility(View.GONE);
    }


    public void onClickView(View view) {

        // Views with any other id fall through the switch and nothing happens.
        switch (view.getId()) {

            case R.id.iv_more_icon:
            case R.id.btn_check_more: {
                Intent intent = new Intent(context, RegisterStatisticsLIstActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("cid", cid);
                context.startActivity(intent);
                break;
            }
        }

    }


    /**
     * Maps 1 to the 24-hour caption, 2 to 7 days and 3 to 30 days. Any other code, such as 0, gets
     * the 24-hour caption.
     */
    private int getTotalDesStringRes(int type) {

        int totalStrRes;
        switch (type) {
            case 1: {
                totalStrRes = R.string.VISIT_TIMES_WITHIN_24HRS;
                break;
            }
            case 2: {
                totalStrRes = R.string.VISIT_TIMES_WITHIN_7DAYS;
                break;
            }
            case 3: {
                totalStrRes = R.string.VISIT_TIMES_WITHIN_30DAYS;
                break;
            }
            default:
                totalStrRes = R.string.VISIT_TIMES_WITHIN_24HRS;
        }
        return totalStrRes;
    }
}
