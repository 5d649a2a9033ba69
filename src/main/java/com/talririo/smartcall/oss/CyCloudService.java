package com.talririo.smartcall.oss;

import com.talririo.smartcall.entity.OssActivityInfo;

import java.util.List;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Cloud HTTP API (base URL = RobotAddressV2 final address). Replies are JSON in the ApiResult
 * envelope unless said otherwise. Times are in seconds.
 */
public interface CyCloudService {

    /**
     * Cloud-storage login; body = signed JSON (see Oss.getLoginData). data.token is the token.
     */
    @POST("oss/v2/login_with_sign")
    Observable<ApiResult<CloudToken>> loginRx(@Body RequestBody body);

    /**
     * AI-service login; body = {"ai_login":[signed block per product page]}. Token at top level.
     */
    @POST("oss/v2/ai_service_login")
    Observable<ApiResult<Object>> loginAiRx(@Body RequestBody body);

    /**
     * Service state of one device.
     */
    @GET("oss/v1/get_service_status_api")
    Observable<ApiResult<CloudStatus>> getOssOpenStatus(@Query("account") String account,
                                                        @Query("sn") String sn,
                                                        @Query("token") String token);

    /**
     * Old state query by vid; the reply is a bare status string.
     */
    @Deprecated
    @GET("oss/v1/get_state")
    Observable<String> getState(@Query("vid") String vid,
                                @Query("account") String account,
                                @Query("sn") String sn);

    /**
     * Sets the service state of a device (2 = free activation).
     */
    @FormUrlEncoded
    @POST("oss/v1/set_service_status")
    Observable<ApiResult<String>> setOssStatus(@Field("account") String account,
                                               @Field("sn") String sn,
                                               @Field("status") int status,
                                               @Field("country") String country,
                                               @Field("token") String token);

    /**
     * Promotion list; act "get_activity" returns the current activity (OssActivityInfo JSON).
     */
    @GET("oss/v1/oss_activity_list")
    Observable<OssActivityInfo> getActiityList(@Query("act") String act, @Query("token") String token);

    /**
     * m3u8 playlist URL (data) of the recordings between begin and end.
     */
    @GET("oss/v1/get_play_list")
    Observable<ApiResult<String>> getPlayListByDate(@Query("sn") String cid,
                                                    @Query("account") String account,
                                                    @Query("token") String token,
                                                    @Query("begin") long begin,
                                                    @Query("end") long end,
                                                    @Query("show_item_num") int showItemNum);

    /**
     * m3u8 playlist URL (data) of the recording of the given type around a time stamp.
     */
    @GET("oss/v1/get_play_list_by_time")
    Observable<ApiResult<String>> getPlayListByDate(@Query("sn") String cid,
                                                    @Query("account") String account,
                                                    @Query("type") String type,
                                                    @Query("time") long timeStamp,
                                                    @Query("show_item_num") int showItemNum);

    /**
     * Raw download of a playlist or segment.
     */
    @Streaming
    @GET
    Observable<ResponseBody> download(@Url String url);

    /**
     * Deletes the recordings between begin and end (end 0 = the one starting at begin).
     */
    @FormUrlEncoded
    @POST("oss/v1/delete_video")
    Observable<ApiResult<Object>> delectSelectVideo(@Field("sn") String cid,
                                                    @Field("account") String account,
                                                    @Field("token") String token,
                                                    @Field("begin") long begin,
                                                    @Field("end") long end);

    /**
     * Cloud account info; body = form fields given by the caller.
     */
    @POST("oss/v1/get_cloud_info")
    Observable<ApiResult<CloudInfo>> getCloudInofRx(@Body RequestBody body);

    /**
     * Days that have recordings between begin and end.
     */
    @GET("oss/v1/get_video_days")
    Observable<ApiResult<List<Oss.VideoDay>>> getVideoDasRx(@Query("sn") String cid,
                                                           @Query("account") String account,
                                                           @Query("token") String token,
                                                           @Query("begin") long begin,
                                                           @Query("end") long end);

    /**
     * Tokens of all services; data is a JSON string {"oss":..,"alexa":..,"vd":..,"hsd":..}.
     */
    @GET("oss/v2/get_all_token")
    Observable<ApiResult<String>> getAllToken(@Query("token") String token);
}
