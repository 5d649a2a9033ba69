/*
 * Wraps HomeService in a process-wide singleton that turns each check-in or door access query into
 * one asynchronous request and reports the outcome to a caller's listener. Each method fetches an
 * auth token with OssPresenter.getOssToken(ossState), then in flatMap builds a body through
 * getRequestBodyByPair with the action name, token, current time in seconds and its own fields,
 * and sends it through the shared service. Work is subscribed on the IO scheduler and observed on
 * the Android main thread, so listeners run on the UI thread. Replies pass through DataConsume,
 * failures through NetError, and both end in the listener as a bean or null plus an integer code.
 */
package com.talririo.smart.plugin.data

import com.talririo.smart.base.BaseResponse
import com.talririo.smart.base.DataConsume
import com.talririo.smart.base.NetError
import com.talririo.smart.base.RetrofitCore
import com.talririo.smart.base.getRequestBodyByPair
import com.talririo.smart.plugin.api.HomeService
import com.talririo.smart.plugin.data.bean.DayKaoqinInfo
import com.talririo.smart.plugin.data.bean.DoorAccessMemberRsp
import com.talririo.smart.plugin.data.bean.DoorAccessRsp
import com.talririo.smart.plugin.data.bean.KaoqinRule
import com.talririo.smart.plugin.data.bean.MonthAllKaoqinInfo
import com.talririo.smart.plugin.data.bean.MonthKaoqinState
import com.talririo.smart.plugin.data.bean.MonthOneKaoqinInfo
import com.talririo.smart.plugin.data.bean.QueryKaoqinInfo
import com.talririo.smartcall.oss.OssPresenter
import com.talririo.smartcall.oss.entity.OssState
import com.talririo.smartcall.utils.DateFormatUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * The private constructor leaves getInstance as the only way to obtain an instance, so every
 * caller shares one service and one ossState.
 */
class DataManager private constructor() {
    /**
     * Created once per instance from RetrofitCore; every request method below sends through this
     * proxy.
     */
    private val service: HomeService = RetrofitCore.service(HomeService::class.java)

    /**
     * Passed to OssPresenter.getOssToken at the start of every request, so all calls draw their
     * auth token from this one state object.
     */
    private val ossState = OssState.getInstance()

    companion object {
        fun getInstance(): DataManager = DATA_MANAGER

        // Kotlin's default lazy is synchronized, so concurrent first calls to getInstance still
        // construct only one DataManager.
        private val DATA_MANAGER: DataManager by lazy {
            DataManager()
        }
    }

    /**
     * Unlike the other methods, this one filters on the reply's code: a reply with code 200
     * reaches the listener as (t, 200), while a reply with code 403 reaches it as (null, 403), so
     * callers never see a rule object from a non-200 reply.
     */
    fun getKaoqinRule(cid: String, listener: (KaoqinRule?, Int) -> Unit) {
        // The timeout below sits after flatMap, so the 10 seconds cover the token fetch and the
        // rule request together; it is the only method here with a timeout.
        OssPresenter.getOssToken(ossState)
            .flatMap { authToken ->
                service.getCheckinRule(
                    getRequestBodyByPair(
                        "time" to System.currentTimeMillis() / 1000,
                        "action" to "GetCheckinRule",
                        "auth_token" to authToken,
                        "cid" to cid
                    )
                )
            }
            .timeout(10, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(DataConsume { t ->
                if (t.code == 200)
                    listener(t, 200)
                else listener(null, t.code)
                // Every DataConsume lambda in this class returns false to DataConsume.
                false
            }, NetError(listener))

    }

    /**
     * A null bean still sends a request; each bean?. field then passes null to
     * getRequestBodyByPair.
     */
    fun setKaoqinInfo(cid: String?, bean: KaoqinRule?, listener: (BaseResponse?, Int) -> Unit) {

        // Read on the calling thread when the method is invoked, before the token fetch starts;
        // the time field, by contrast, is read inside flatMap once the token arrives.
        val timezone = DateFormatUtil.getGMTDeviationTime()
        // Listeners here get the reply's code whatever its value, unlike getKaoqinRule, which
        // replaces the bean with null on non-200 codes.
        OssPresenter.getOssToken(ossState)
            .flatMap { authToken ->
                service.setCheckinRule(
                    getRequestBodyByPair(
                        "action" to "SetCheckinRule",
                        "auth_token" to authToken,
                        "time" to System.currentTimeMillis() / 1000,
                        "name" to bean?.name,
                        "cid" to cid,
                        "persons" to bean?.persons,
                        "timezone" to timezone,
                        "work_time_am" to bean?.work_time_am,
                        "work_time_pm" to bean?.work_time_pm,
                        "work_week" to bean?.work_week
                    )
                )
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(DataConsume { t ->
                listener(t, t!!.code!!)
                false
            }, NetError(listener))
    }

    /**
     * Sends the same rule fields as setKaoqinInfo except timezone, which this request does not
     * include.
     */
    fun editKaoqinInfo(cid: String?, bean: KaoqinRule, listener: (BaseResponse?, Int) -> Unit) {

        OssPresenter.getOssToken(ossState)
            .flatMap { authToken ->
                service.editCheckinRule(
                    getRequestBodyByPair(
                        "action" to "EditCheckinRule",
                        "auth_token" to authToken,
                        "time" to System.currentTimeMillis() / 1000,
                        "name" to bean.name,
                        "cid" to cid,
                        "persons" to bean.persons,
                        "work_time_am" to bean.work_time_am,
                        "work_time_pm" to bean.work_time_pm,
                        "work_week" to bean.work_week
                    )
                )
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(DataConsume { t ->
                listener(t, t!!.code!!)
                false
            }, NetError(listener))
    }

    /**
     * Only cid, the token and the timestamp are sent.
     */
    fun deleteKaoqinInfo(cid: String?, listener: (BaseResponse?, Int) -> Unit) {
        OssPresenter.getOssToken(ossState)
            .flatMap { authToken ->
                service.delCheckinRule(
                    getRequestBodyByPair(
                        "time" to System.currentTimeMillis() / 1000,
                        "action" to "DelCheckinRule",
                        "auth_token" to authToken,
                        "cid" to cid
                    )
                )
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(DataConsume { t ->
                listener(t, t!!.code!!)
                false
            }, NetError(listener))
    }

    /**
     * The day string is forwarded as given; no formatting or checking happens here.
     */
    fun getDayKaoqinInfo(day: String, cid: String?, listener: (DayKaoqinInfo?, Int) -> Unit) {

        OssPresenter.getOssToken(ossState)
            .flatMap { authToken ->
                service.checkinGeneralDay(
                    getRequestBodyByPair(
                        "time" to System.currentTimeMillis() / 1000,
                        "action" to "CheckinGeneralDay",
                        "auth_token" to authToken,
                        "cid" to cid,
                        "day" to day
                    )
                )
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(DataConsume { t ->
                t?.let {
                    // When the parsed reply is null, t?.let skips this and the listener is never
                    // called for that request; each method from here to the end does the same.
                    listener(t, t.code)
                }
                false
            }, NetError { msg, code -> listener(null, code.toInt()) })
    }

    /**
     * No cid is sent, unlike the day query; the month summary is requested with only the month
     * string.
     */
    fun getMonthKaoqinInfo(month: String, listener: (MonthKaoqinState?, Int) -> Unit) {

        OssPresenter.getOssToken(ossState)
            .flatMap { authToken ->
                service.checkinGeneralMonth(
                    getRequestBodyByPair(
                        "time" to System.currentTimeMillis() / 1000,
                        "action" to "CheckinGeneralMonth",
                        "auth_token" to authToken,
                        "month" to month
                    )
                )
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(DataConsume { t ->
                t?.let {
                    listener(t, t.code)
                }
                false
            }, NetError { msg, code -> listener(null, code.toInt()) })
    }

    /**
     * limit and offset are forwarded unchanged for paging; for example limit 20 with offset 40
     * asks the server for the slice after the first 40 entries.
     */
    fun getKaoqinListByMonth(
        month: String,
        limit: Int,
        offset: Int,
        listener: (MonthAllKaoqinInfo?, Int) -> Unit
    ) {

        OssPresenter.getOssToken(ossState)
            .flatMap { authToken ->
                service.checkinListMonthAll(
                    getRequestBodyByPair(
                        "time" to System.currentTimeMillis() / 1000,
                        "action" to "CheckinListMonthAll",
                        "auth_token" to authToken,
                        "month" to month,
                        "limit" to limit,
                        "offset" to offset
                    )
                )
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(DataConsume { t ->
                t?.let {
                    listener(t, t.code)
                }
                false
            }, NetError { msg, code -> listener(null, code.toInt()) })
    }

    /**
     * person_id is sent as given and selects one person's month records instead of everyone's.
     */
    fun getPersonalKaoqinByMonth(
        month: String,
        person_id: String,
        listener: (MonthOneKaoqinInfo?, Int) -> Unit
    ) {

        OssPresenter.getOssToken(ossState)
            .flatMap { authToken ->
                service.checkinListMonthOne(
                    getRequestBodyByPair(
                        "time" to System.currentTimeMillis() / 1000,
                        "action" to "CheckinListMonthOne",
                        "auth_token" to authToken,
                        "month" to month,
                        "person_id" to person_id
                    )
                )
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(DataConsume { t ->
                t?.let {
                    listener(t, t.code)
                }
                false
            }, NetError { msg, code -> listener(null, code.toInt()) })
    }

    /**
     * offset is a nullable String here while limit is an Int, and status and temperature_status
     * are sent as plain integers; nullable cid, person_name and offset are passed to
     * getRequestBodyByPair even when null.
     */
    fun getKaoqinRecord(
        begin_time: String,
        end_time: String,
        cid: String?,
        status: Int,
        temperature_status: Int,
        person_name: String?,
        offset: String?,
        limit: Int, listener: (QueryKaoqinInfo?, Int) -> Unit

    ) {

        // The time field is System.currentTimeMillis() / 1000 with integer division, so 12345678
        // ms is sent as 12345 seconds.
        OssPresenter.getOssToken(ossState)
            .flatMap { authToken ->
                service.checkinList(
                    getRequestBodyByPair(
                        "time" to System.currentTimeMillis() / 1000,
                        "action" to "CheckinList",
                        "auth_token" to authToken,
                        "begin_time" to begin_time,
                        "end_time" to end_time,
                        "cid" to cid,
                        "status" to status,
                        "temperature_status" to temperature_status,
                        "person_name" to person_name,
                        "offset" to offset,
                        "limit" to limit
                    )
                )
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(DataConsume { t ->
                t?.let {
                    listener(t, t.code)
                }
                false
            }, NetError { msg, code -> listener(null, code.toInt()) })
    }

    /**
     * offset is a Long here, unlike the String offset of getKaoqinRecord.
     */
    fun getDoorAccessMemberDetail(
        cid: String,
        person_id: String,
        offset: Long,
        limit: Int,
        listener: (DoorAccessMemberRsp?, Int) -> Unit
    ) {
        OssPresenter.getOssToken(ossState)
            .flatMap { authToken ->
                service.listPersonAccessControlMsg(
                    getRequestBodyByPair(
                        "time" to System.currentTimeMillis() / 1000,
                        "action" to "ListPersonAccessControlMsg",
                        "auth_token" to authToken,
                        "cid" to cid,
                        "person_id" to person_id,
                        "offset" to offset,
                        "limit" to limit
                    )
                )
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(DataConsume { t ->
                t?.let {
                    listener(t, t.code)
                }
                false
            }, NetError { msg, code -> listener(null, code.toInt()) })

    }

    /**
     * Pages door access messages between begin_time and end_time, filtered by person_name; cid may
     * be null and is sent as given.
     */
    fun getDoorAccessList(
        cid: String?,
        begin_time: String,
        end_time: String,
        person_name: String,
        offset: Long,
        limit: Int,
        listener: (DoorAccessRsp?, Int) -> Unit
    ) {
        OssPresenter.getOssToken(ossState)
            .flatMap { authToken ->
                service.listAccessControlMsg(
                    getRequestBodyByPair(
                        "time" to System.currentTimeMillis() / 1000,
                        "action" to "ListAccessControlMsg",
                        "auth_token" to authToken,
                        "cid" to cid,
                        "begin_time" to begin_time,
                        "end_time" to end_time,
                        "person_name" to person_name,
                        "offset" to offset,
                        "limit" to limit
                    )
                )
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(DataConsume { t ->
                t?.let {
                    listener(t, t.code)
                }
                false
            }, NetError { msg, code -> listener(null, code.toInt()) })
    }
}
