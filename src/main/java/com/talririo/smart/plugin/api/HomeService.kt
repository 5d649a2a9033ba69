/*
 * Declares the Retrofit endpoints for check-in rules, check-in statistics and records, and door
 * access messages, each returning an RxJava Observable of the parsed response bean. Every method
 * posts its RequestBody to the same relative path, so the request body decides the operation;
 * DataManager builds each body with an action field naming the operation, plus an auth token and a
 * timestamp.
 */
package com.talririo.smart.plugin.api

import com.talririo.smart.base.BaseResponse
import com.talririo.smart.plugin.data.bean.DayKaoqinInfo
import com.talririo.smart.plugin.data.bean.DoorAccessMemberRsp
import com.talririo.smart.plugin.data.bean.DoorAccessRsp
import com.talririo.smart.plugin.data.bean.KaoqinAuthInfo
import com.talririo.smart.plugin.data.bean.KaoqinRule
import com.talririo.smart.plugin.data.bean.MonthAllKaoqinInfo
import com.talririo.smart.plugin.data.bean.MonthKaoqinState
import com.talririo.smart.plugin.data.bean.MonthOneKaoqinInfo
import com.talririo.smart.plugin.data.bean.QueryKaoqinInfo

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.POST

interface HomeService {
    /**
     * All twelve methods share this path, so the method called here only fixes which bean the
     * response is parsed into; its body must carry the matching action, or the reply is parsed
     * into a type meant for another operation.
     */
    @POST("ai_checkin")
    fun getCheckinRule(@Body params: RequestBody): Observable<KaoqinRule?>?

    @POST("ai_checkin")
    fun delCheckinRule(@Body params: RequestBody): Observable<BaseResponse?>?

    @POST("ai_checkin")
    fun setCheckinRule(@Body params: RequestBody): Observable<BaseResponse?>?

    @POST("ai_checkin")
    fun editCheckinRule(@Body params: RequestBody): Observable<BaseResponse?>?

    @POST("ai_checkin")
    fun checkinGeneralDay(@Body params: RequestBody): Observable<DayKaoqinInfo?>?

    @POST("ai_checkin")
    fun checkinGeneralMonth(@Body params: RequestBody): Observable<MonthKaoqinState?>?

    @POST("ai_checkin")
    fun checkinListMonthAll(@Body params: RequestBody): Observable<MonthAllKaoqinInfo?>?

    @POST("ai_checkin")
    fun checkinListMonthOne(@Body params: RequestBody): Observable<MonthOneKaoqinInfo?>?

    @POST("ai_checkin")
    fun checkinList(@Body params: RequestBody): Observable<QueryKaoqinInfo?>?

    @POST("ai_checkin")
    fun listPersonAccessControlMsg(@Body params: RequestBody): Observable<DoorAccessMemberRsp?>?

    @POST("ai_checkin")
    fun listAccessControlMsg(@Body params: RequestBody): Observable<DoorAccessRsp?>?

    @POST("ai_checkin")
    fun getCheckinPersonListForWeb(@Body params: RequestBody?): Observable<KaoqinAuthInfo?>?

}
