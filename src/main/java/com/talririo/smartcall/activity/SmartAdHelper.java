/*
 * Fetches an ad list from the server and pushes one chosen ad, or an empty result, to registered
 * listeners. load() builds the request URL from the server address, a language type and a
 * resolution, then enqueues it on the shared OkHttp client. Both the failure and the response
 * callback set smartAdResponse, to null on network error, non-success status or bad JSON, and then
 * call notifyAdChanged. That method picks the first entry that passes accept() and notifies each
 * listener, on the OkHttp callback thread.
 */
package com.talririo.smartcall.activity;

import android.text.TextUtils;
import android.util.Log;

import com.talririo.smartcall.oss.OssHelper;
import com.talririo.smartcall.utils.DownloadUtils;
import com.talririo.smartcall.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lordario.SLog;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SmartAdHelper {
    private static final String TAG = SmartAdHelper.class.getName();
    /**
     * Format template with the host, an integer language type and two floats for the resolution;
     * with host "h", language 1 and sizes 0 and 0 it yields
     * "...language_type=1&resolution=0.000000*0.000000" in a locale that uses a dot for decimals.
     */
    public static final String AD_COMMON_API = "http://%s:80/api/common?act=ad_client_list&language_type=%d&resolution=%f*%f";
    public static Gson mGson = new Gson();
    /**
     * Copy-on-write, so notifyAdChanged iterates a snapshot and observers can be added or removed
     * from other threads during a notification without an exception.
     */
    private CopyOnWriteArrayList<SmartAdListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Latest parsed response; it is null after any failed load, and notifyAdChanged reads it to
     * choose the ad.
     */
    public SmartAdResponse smartAdResponse;

    public void load() {
        OkHttpClient client = DownloadUtils.client;
        int languageType = Utils.getLanguageType(com.talririo.smartcall.utils.ContextUtils.getContext());
        // Both sizes stay 0, so the resolution parameter is always sent as zero by zero.
        float widthPixels = 0;
        float heightPixels = 0;
        String url = String.format(Locale.getDefault(), AD_COMMON_API, OssHelper.getServerAddress(), languageType,
                widthPixels, heightPixels);
        Log.e(TAG, "request url:" + url);
        client.newCall(new Request.Builder().url(url).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                SLog.e(TAG + ":load error:" + e.getMessage());
                smartAdResponse = null;
                SmartAdHelper.this.notifyAdChanged();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read into a string before the status is checked, so even error
                // responses have their body consumed.
                String json = response.body().string();
                try {
                    // A non-success status is treated like no ad, which leads listeners to
                    // onEmptyAd.
                    smartAdResponse = response.isSuccessful() ? mGson.fromJson(json, SmartAdResponse.class) : null;
                } catch (JsonParseException e) {
                    SLog.e(TAG + ":load error:" + e.getMessage());
                    smartAdResponse = null;
                }
                // Listeners are notified after every response, including parse failures.
                SmartAdHelper.this.notifyAdChanged();
            }
        });
    }

    /**
     * EndTime is compared in seconds scaled to milliseconds: EndTime 5000 becomes 5,000,000 ms and
     * passes only while the current time in milliseconds is lower. Enable must be 1, Os must be 2
     * and LanguageType must equal the device value.
     */
    private boolean accept(SmartAdItem smartAdItem) {
        return smartAdItem.Enable == 1
                && smartAdItem.EndTime * 1000 > System.currentTimeMillis()
                && smartAdItem.Os == 2
                && (smartAdItem.LanguageType == getLanguageType());
    }

    /**
     * The upper-cased locale language "ZH" gives 0 and every other language gives 1. It is
     * computed here on its own, apart from the Utils value sent in the URL.
     */
    private int getLanguageType() {
        return TextUtils.equals(com.talririo.smartcall.utils.ContextUtils.getContext()
                .getResources().getConfiguration().locale.getLanguage().toUpperCase(), "ZH") ? 0 : 1;
    }

    /**
     * The first acceptable item in list order wins. Every listener gets the same outcome, either
     * onEmptyAd when nothing matches or the list is null, or onReceiveAd with that item.
     */
    private void notifyAdChanged() {
        SmartAdItem result = null;
        if (smartAdResponse != null && smartAdResponse.list != null) {
            for (SmartAdItem ins : smartAdResponse.list) {
                if (accept(ins)) {
                    result = ins;
                    break;
                }
            }
        }
        Log.e("AAAAA", "notifyAdChanged: " + listeners.size());
        for (SmartAdListener ins : listeners) {
            if (result == null) ins.onEmptyAd();
            else ins.onReceiveAd(result);
        }
    }

    /**
     * addIfAbsent stops the same observer being registered twice, so it never gets duplicate
     * callbacks for one notification.
     */
    public void addObserver(SmartAdListener observer) {
        listeners.addIfAbsent(observer);
    }

    public void removeObserver(SmartAdListener observer) {
        listeners.remove(observer);
    }

    public interface SmartAdListener {
        void onReceiveAd(SmartAdItem item);

        void onEmptyAd();
    }

    /**
     * Gson target for the response; the field name must match the JSON key "list".
     */
    public static class SmartAdResponse {
        public List<SmartAdItem> list;

        @Override
        public String toString() {
            return "SmartAdResponse{" +
                    "list=" + list +
                    '}';
        }
    }

    /**
     * Gson maps JSON keys to these capitalized field names as written, so renaming a field breaks
     * parsing of that value.
     */
    public static class SmartAdItem {
        public String Id;
        public String CompanyVid;
        public String Version;
        public int LanguageType;
        public int Enable;
        public long Time;
        public long EndTime;
        public String PicUrl;
        public String PicHrefUrl;
        public int Os;

        @Override
        public String toString() {
            return "SmartAdItem{" +
                    "Id='" + Id + '\'' +
                    ", CompanyVid='" + CompanyVid + '\'' +
                    ", Version='" + Version + '\'' +
                    ", LanguageType=" + LanguageType +
                    ", Enable=" + Enable +
                    ", Time=" + Time +
                    ", EndTime=" + EndTime +
                    ", PicUrl='" + PicUrl + '\'' +
                    ", PicHrefUrl='" + PicHrefUrl + '\'' +
                    ", Os=" + Os +
                    '}';
        }
    }
}
