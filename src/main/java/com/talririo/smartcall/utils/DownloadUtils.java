/*
 * Sends asynchronous GET and POST requests through one shared OkHttpClient with 10-second connect,
 * read and write timeouts, handing each result to the caller's Callback on an OkHttp worker
 * thread. download uses the same client and, on success, streams the body into test.apk under the
 * external storage root while logging progress and size; failures and unsuccessful responses are
 * only logged.
 */
package com.talririo.smartcall.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.lordario.SLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class DownloadUtils {
    /**
     * Shared by every call, so requests reuse one connection pool and the same timeouts.
     */
    public static OkHttpClient client = new OkHttpClient().newBuilder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS).build();

    public static void get(String url, Callback callback) {
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        // enqueue returns at once; the callback runs later, off the calling thread.
        client.newCall(request).enqueue(callback);
    }

    public static void post(String url, RequestBody requestBody, Callback callback) {
        Request request = new Request.Builder()
                .post(requestBody)
                .url(url)
                .build();
        client.newCall(request).enqueue(callback);
    }

    public static void download(String url) {
        download(url, "");
    }

    public static void download(String url, String fileName) {
        if (TextUtils.isEmpty(fileName)) {

        }

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        SLog.i("begin download file.......");
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                SLog.e(call.request().toString());
                SLog.e(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The target name is fixed, and an existing file of that name is deleted
                    // before writing starts.
                    File apkfile = new File(Environment.getExternalStorageDirectory(), "test.apk");
                    if(apkfile.exists()){
                        SLog.i("文件已存在，大小为："+apkfile.length());
                        apkfile.delete();
                    }
                    InputStream inputbuf= response.body().byteStream();
                    FileOutputStream outputStream = new FileOutputStream(apkfile);
                    int len;
                    byte[] buffer = new byte[4096];
                    long sumLength = 0;
                    long i = 0;
                    // read returns -1 at the end of the body; each pass writes only the len bytes
                    // just read, since the rest of the buffer may hold stale data.
                    while ((len = inputbuf.read(buffer)) != -1) {
                        sumLength += len;
                        // Logs the running total on the first read and on every 1000th after it,
                        // up to about 4 MB apart with this 4096-byte buffer.
                        if (i++ % 1000 == 0) {
                            //打印下载进度情况
                            SLog.i("download apk progress rate : "+ Utils.size2String(sumLength));
                        }

                        // 写入文件
                        outputStream.write(buffer, 0, len);
                    }


                    // Resources are closed only after the full body has been copied: the file
                    // first, then the body stream and the response.
                    outputStream.flush();
                    outputStream.close();
                    inputbuf.close();
                    response.close();

                    //下载完成
                    SLog.e("download apk length:"+sumLength);

                } else {
                    SLog.e(response.toString());
                }
            }
        });
    }
}
