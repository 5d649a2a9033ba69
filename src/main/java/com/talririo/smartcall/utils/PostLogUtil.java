/*
 * Uploads zipped app logs as feedback. On a pool thread it zips the logs with Utils.zipLog and
 * posts the zip as the multipart field "log_file". The target URL is built from the serial, the
 * stored session id and the type, and the reply is handled asynchronously by OkHttp. Nothing is
 * returned to the caller; results show up only in the log.
 */
package com.talririo.smartcall.utils;

import android.content.Context;

import com.talririo.smartcall.entity.msg.FeedbackResponse;
import com.google.gson.Gson;
import com.lordario.SLog;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PostLogUtil {

    public static void postLog(Context context, String sn, int type) {
        ThreadPoolUtils.execute(() -> {
            try {
                String logPath = Utils.zipLog(context);
                // A new client is built per upload, with 60-second connect and read timeouts.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(60, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .build();
                MediaType mediaType = MediaType.parse("application/octet-stream");
                MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                // logPath is used both as the form file name and as the file whose bytes are sent.
                builder.addFormDataPart("log_file", logPath, RequestBody.create(mediaType, new File(logPath)));
                String url = Utils.getFeedbackUrlAutoPost(sn, PreferenceUtil.getSessionId(context), type);
                SLog.i("feedback url is:" + url);
                Request req = new Request.Builder().url(url).post(builder.build()).build();
                // enqueue returns at once and the callback runs on an OkHttp thread, so the pool
                // task ends before the reply arrives.
                client.newCall(req).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        SLog.i("onFailure" + e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            SLog.i("Feedback response--->" + response.code() + response.message());
                            String act = "";
                            // The body can be read only once, so it is kept as a string. Gson
                            // parses it only when it is non-empty.
                            String string = response.body().string();
                            if (!StringUtils.isEmptyOrNull(string)) {
                                FeedbackResponse feedbackResponse = new Gson().fromJson(string, FeedbackResponse.class);
                                feedbackResponse.getRet();
                                act = feedbackResponse.getAct();
                                SLog.i("Feedback response body--->" + feedbackResponse.toString());
                            }
                            // Success is logged only for HTTP 200 with act "feedback_photo_rsp". A
                            // 200 with any other act logs nothing further.
                            if (response.code() == 200) {
                                if ("feedback_photo_rsp".equals(act)) {
                                    SLog.i("Feedback response body---> 上传成功");
                                }
                            } else {
                                SLog.i("Feedback response body---> 上传失败");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                // Failures while zipping or building the request end here and are only printed.
                e.printStackTrace();
            }

        });
    }
}
