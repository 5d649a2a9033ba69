/*
 * Downloads the cloud video around a given time. It asks for the playlist URL covering 5 before to
 * 30 after that time, downloads and parses the m3u8 playlist into segments, starts a download task
 * and then opens the download screen. The instance is created lazily and shared. Its fields
 * httpPrefix, selectTime and cvs are overwritten by each call, so overlapping calls share them.
 * The network and parsing steps run on the IO scheduler, and the result is handled on the main
 * thread.
 */
package com.talririo.smartcall.activity.message;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.activity.cloud.CloudVideoDownloadActivity;
import com.talririo.smartcall.oss.CloudAPI;
import com.talririo.smartcall.oss.CloudVideo;
import com.talririo.smartcall.oss.Oss;
import com.talririo.smartcall.utils.DownloaderWrapper;
import com.talririo.smartcall.utils.PreferenceUtil;
import com.talririo.smartcall.utils.ResolveM3u8Utils;
import com.talririo.smartcall.utils.ToastUtil;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.lordario.SLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class CloudDownloadutils {

    /**
     * Part of the playlist URL up to and including the last slash, passed with the segments to the
     * download task.
     */
    private String httpPrefix = "";
    /**
     * Filled on each download: [0] is the start of the first segment, [1] is the end of the last
     * segment (its begin plus its duration), and [2] is the sum of all segment durations.
     */
    private long[] selectTime = new long[3];
    private ArrayList<CloudVideo> cvs = new ArrayList<>();
    public static CloudDownloadutils instance;

    public static CloudDownloadutils getInstance() {
        if (instance == null) {
            instance = new CloudDownloadutils();
        }
        return instance;
    }

    public void downloadVideo(final Context context, final String cid, long time) {
        Oss oss = Oss.get();
        // Third-party logins use the stored open id, and other logins use the login account.
        String account = PreferenceUtil.getIsOtherLoginType(context) ? PreferenceUtil.getOpenId(context) : PreferenceUtil.getLoginAccount(context);
        // For example, time 1000 queries the range 995 to 1030.
        long begin = time - 5;
        long end = time + 30;
        SLog.i("downloadvideo  time: " + begin + "end time:" + end);
        CloudAPI.getInstance()
                .getPlayListByDate(cid, account, oss.cloudToken.token, begin, end, 0)
                .map(s -> {
                    // For example, "a/b/list.m3u8" gives the prefix "a/b/". With no slash, the
                    // prefix keeps whatever value it had before.
                    int pos = s.lastIndexOf("/"); //得到httpPrefix
                    if (pos != -1) {
                        httpPrefix = s.substring(0, pos + 1);
                        SLog.i("http url prefix:   " + httpPrefix);
                    }
                    SLog.i("download m3u8 from url: " + s);
                    Log.e("PLAY_URL:",s);
                    return s;
                })
                .flatMap(s -> CloudAPI.getInstance().downByUrl(s))
                .map(responseBody -> {
                    InputStream is = responseBody.byteStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] bytes = new byte[2048];
                    int read;
                    // The whole response body is read into memory in 2048-byte chunks before it is
                    // decoded as UTF-8.
                    while ((read = is.read(bytes)) != -1) {
                        out.write(bytes, 0, read);
                    }
                    IoUtils.closeSilently(is);
                    byte[] byteArray = out.toByteArray();
                    String fileString = new String(byteArray, "UTF-8");
                    cvs = ResolveM3u8Utils.parseM3U8String(fileString);
                    // An empty playlist yields false, so no task starts, no screen opens and no
                    // toast is shown.
                    if (cvs.size() == 0) {
                        return false;
                    }
                    long totaltime=0;
                    for(CloudVideo cloudVideo : cvs){
                        // The running sum is cast to long at each step: durations 2.5 and 2.5 give
                        // 2, then 4.
                        totaltime = (long) (totaltime + cloudVideo.duration);
                    }
                    selectTime[0] = cvs.get(0).begin;
                    // For example, segments beginning at 100 and 110, each lasting 10, give
                    // selectTime {100, 120, 20}.
                    selectTime[1] = (long) (cvs.get(cvs.size() - 1).begin + cvs.get(cvs.size() - 1).duration);
                    selectTime[2] = totaltime;
                    // The task starts only when a prefix was found, yet true is still returned and
                    // the download screen still opens.
                    if (!"".equals(httpPrefix)) {
                        DownloaderWrapper.startDownloadCloudVideoTask(cid, selectTime, httpPrefix, cvs);
                    }
                    return true;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result) {
                        context.startActivity(new Intent(context, CloudVideoDownloadActivity.class).putExtra("cid", cid).putExtra("from", 1));
                    }
                }, e -> {
                    // Any failure in the chain, whether in fetching, reading or parsing, ends in
                    // this toast.
                    ToastUtil.showToast(context, context.getResources().getString(R.string.No_video));
                });
    }

}
