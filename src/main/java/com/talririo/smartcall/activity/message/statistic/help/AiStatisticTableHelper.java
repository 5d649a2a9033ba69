/*
 * Shows a visitor count summary (total, average per data point, VIP and non-VIP counts) from an
 * AiStatisticVisitorDetailBean in an inflated table layout. It also sets the description line
 * according to the load type. A null bean or a zero total resets the numbers to zero.
 */
package com.talririo.smartcall.activity.message.statistic.help;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.entity.AiStatisticVisitorDetailBean;

import java.text.DecimalFormat;
import java.util.List;

public class AiStatisticTableHelper implements AiStatisticPresenter.AiStatisticView<AiStatisticVisitorDetailBean> {

    /**
     * Groups thousands with the locale's separator, e.g. 12345 shows as "12,345" in an English
     * locale.
     */
    private DecimalFormat df = new DecimalFormat("#,###");

    private boolean isDataLoading;
    private int mLoadType;
    private int mResultCode;

    /**
     * onEmptyStatistic must run after the findViewById calls, because it writes into those views.
     */
    public AiStatisticTableHelper(ViewGroup rootView) {
        View.inflate(rootView.getContext(), R.layout.layout_ai_statistic_table, rootView);
        mTotalTextTitle = rootView.findViewById(R.id.total_text_title);
        mAverageTextTitle = rootView.findViewById(R.id.average_text_title);
        mRegisterTextTitle = rootView.findViewById(R.id.register_text_title);
        mUnregisterTextTitle = rootView.findViewById(R.id.unregister_text_title);
        totalTextDes = rootView.findViewById(R.id.total_text_desc);
        onEmptyStatistic();
    }

    @Override
    public void initView(AiStatisticVisitorDetailBean viewBean, @AiStatisticPresenter.LoadType int loadType) {
        // The description is set before the empty check, so it matches the selected range even
        // when zeros are shown.
        totalTextDes.setText(getTotalDesStringRes(loadType));
        if (viewBean == null || viewBean.total == 0) {
            onEmptyStatistic();
            return;
        }
        mTotalTextTitle.setText(df.format(viewBean.total));
        mRegisterTextTitle.setText(df.format(viewBean.vip_total));
        // Non-VIP visitors are derived as total minus vip_total, e.g. 120 - 45 = 75.
        mUnregisterTextTitle.setText(df.format(viewBean.total - viewBean.vip_total));

        List<AiStatisticVisitorDetailBean.Detail> details = viewBean.data;
        if (details != null) {
            int subTotal = 0;
            // The average is sub_total summed and divided by the number of entries, then rounded,
            // e.g. 3 and 4 give 3.5, shown as "4". With a null or empty list the average field
            // keeps its previous text.
            if (details.size() != 0) {
                for (AiStatisticVisitorDetailBean.Detail detail : details) {
                    subTotal += detail.sub_total;
                }
                mAverageTextTitle.setText(df.format(Math.round(subTotal / (double) details.size())));
            }
        }
    }

    TextView mTotalTextTitle;
    TextView mAverageTextTitle;
    TextView mRegisterTextTitle;
    TextView mUnregisterTextTitle;
    // 总共有多少人经过
    TextView totalTextDes;

    @Override
    public void onEmptyStatistic() {
        mTotalTextTitle.setText(0 + "");
        mAverageTextTitle.setText("0");
        mRegisterTextTitle.setText(0 + "");
        mUnregisterTextTitle.setText(0 + "");
    }

    private int getTotalDesStringRes(int loadType) {
        switch (loadType) {
            case AiStatisticPresenter.LOAD_TYPE_24_HOURS:
                return R.string.TOTAL_PEOPLE_24HRS;
            case AiStatisticPresenter.LOAD_TYPE_7_DAYS:
                return R.string.TOTAL_PEOPLE_7DAYS;
            case AiStatisticPresenter.LOAD_TYPE_30_DAYS:
                return R.string.TOTAL_PEOPLE_30DAYS;
            // Any unrecognised load type falls back to the 24-hour description.
            default:
                return R.string.TOTAL_PEOPLE_24HRS;
        }
    }
}
