/*
 * Runs once when the message queue goes idle. It registers a listener for attribute-table replies
 * with id 17205, then sends two requests, of type 0 and type 1. Each reply goes to
 * checkAttributeTableVersion, which downloads the table with OkHttp only when the server's version
 * is newer than the local one, checks its MD5 and hands the text to PropertiesLoader. The listener
 * is registered before the requests go out, so an early reply is not missed.
 */
package com.talririo.smartcall.idletask;

import android.content.Context;
import android.text.TextUtils;

import com.talririo.smartcall.base.MyApp;
import com.talririo.smartcall.engine.MyService;
import com.talririo.smartcall.entity.msg.req.AttributeReq;
import com.talririo.smartcall.entity.msg.rsp.AttributeRsp;
import com.talririo.smartcall.listener.PaserMsgbyIdLIstener;
import com.talririo.smartcall.pty.PropertiesLoader;
import com.talririo.smartcall.utils.DeviceParamUtil;
import com.talririo.smartcall.utils.DownloadUtils;
import com.talririo.smartcall.utils.StringUtils;
import com.lordario.SLog;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 请求属性表并检查版本号
 */

public class AttributeCheckTask extends BaseIdleHandler {

    /**
     * 次数
     */
    private int count = 1;

    public AttributeCheckTask(Context context) {
        super(context);
    }

    public boolean queueIdle() {
        //接收
        MyService.addObserver(new PaserMsgbyIdLIstener<AttributeRsp>(17205) {
            @Override
            public boolean msgResult(AttributeRsp appversionRsq) {
                count++;
                checkAttributeTableVersion(appversionRsq);
                // count starts at 1, so this returns true after the first reply (count 2) and
                // false for the second reply (count 3) and any later ones.
                return count == 2;
            }
        });
        //发送
        MyApp.wsRequest(new AttributeReq(0).toBytes());
        MyApp.wsRequest(new AttributeReq(1).toBytes());
        // Returning false removes this idle handler from the queue, so the requests are sent only
        // once.
        return false;
    }

    private void checkAttributeTableVersion(AttributeRsp appversionRsq) {
        String version = DeviceParamUtil.getPropertiesVersion();
        // Unparseable values fall back to opposite extremes, so a bad remote or local version
        // always counts as newer: a remote value of "abc" gives Long.MAX_VALUE and a local one
        // gives Long.MIN_VALUE. A remote 12 against a local 10 triggers a download; 10 against 10
        // does not.
        long versionRsp = StringUtils.parseLongNoThrow(appversionRsq.versionAttr, Long.MAX_VALUE);
        long versionLocal = StringUtils.parseLongNoThrow(version, Long.MIN_VALUE);
        SLog.d("PROPS:" + appversionRsq.versionAttr + ",versionRsp:" + appversionRsq);
        String urlAttr = appversionRsq.urlAttr;
        if (versionRsp > versionLocal && !TextUtils.isEmpty(urlAttr)) {
            Request request = new Request.Builder()
                    .url(urlAttr)
                    .get()
                    .build();
            // enqueue runs the call on OkHttp's own threads, so the callbacks below run off the
            // main thread.
            DownloadUtils.client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    SLog.e("PROPS:属性表下载失败：" + call.request().toString());
                    SLog.e(e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful() && response.body() != null) {
                        ResponseBody body = response.body();
                        MediaType contentType = body.contentType();
                        // Uses the charset from the Content-Type header, falling back to UTF-8
                        // when the header or its charset is absent.
                        Charset charset = contentType != null
                                ? contentType.charset(Charset.forName("UTF-8"))
                                : Charset.forName("UTF-8");
                        byte[] data = body.bytes();
                        if (!md5Matches(data, appversionRsq.md5)) {
                            SLog.e("PROPS:属性表md5校验失败：" + call.request().toString());
                            return;
                        }
                        String props = new String(data, charset);
                        // A reply of type 0 passes false as the second argument; any other type
                        // passes true.
                        PropertiesLoader.getInstance().reload(props, appversionRsq.type == 0 ? false : true, true);
                    } else {
                        if (response.body() != null) response.body().close();
                        SLog.e("PROPS:" + response.toString());
                    }
                }
            });
        }
    }

    private static boolean md5Matches(byte[] data, String expected) {
        // An empty expected digest skips the check and accepts the data as it is.
        if (TextUtils.isEmpty(expected)) {
            return true;
        }
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString().equalsIgnoreCase(expected.trim());
        } catch (NoSuchAlgorithmException e) {
            return false;
        }
    }

}
