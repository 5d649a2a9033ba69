/*
 * Callback contract of AiStatisticPresenter: setLoadType comes first, then a feed for each
 * request, or loadDataFail instead of them.
 */
package com.talririo.smartcall.activity.message.statistic;

import com.talririo.smartcall.entity.AiStatisticVipOrderByVisitNumberBean;
import com.talririo.smartcall.entity.AiStatisticVisitorDetailBean;
import com.talririo.smartcall.entity.AiStatisticVisitorDistributionBean;

/**
 * Receives the results of one statistics load (AiStatisticPresenter.load). Each feed gets null
 * when its request failed.
 */
public interface IDataProvider {
    /** The load type (1: 24 hours, 2: 7 days, 3: 30 days) the next feeds are for. */
    void setLoadType(int loadType);

    /** The load could not start (no access token). */
    void loadDataFail();

    /**
     * Totals and visits over time for the range, or null.
     */
    void feedVisitorDetail(AiStatisticVisitorDetailBean bean);

    /**
     * Gender and age distribution for the range, or null.
     */
    void feedVisitorDistribution(AiStatisticVisitorDistributionBean bean);

    /**
     * Registered visitors ordered by visit count, or null.
     */
    void feedVipOrderByVisitNumber(AiStatisticVipOrderByVisitNumberBean bean);
}
