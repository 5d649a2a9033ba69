/*
 * Resolves an alarm video in order: title, network check, argument check, cloud login, then a
 * playlist query, and each step can end with one onUrlReady call. The account sent with the query
 * is the open id for the other login type, otherwise the login account. The token comes from the
 * login callback.
 */
package com.talririo.smartcall.activity.cloud.model;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.talririo.smartcall.activity.cloud.VideoPlayerContact;
import com.talririo.smartcall.oss.CloudAPI;
import com.talririo.smartcall.oss.CloudToken;
import com.talririo.smartcall.oss.Oss;
import com.talririo.smartcall.utils.NetUtil;
import com.talririo.smartcall.utils.PreferenceUtil;
import com.talririo.smartcall.utils.TimeUtils;
import com.lordario.SLog;

/**
 * Model of an alarm-message video: the cloud recording of device "cid" around the alarm "time"
 * (seconds), from 5 s before to 30 s after, as an m3u8 playlist URL.
 */
public class WarnMessageModel implements VideoPlayerContact.PlayerModel {
    private final VideoPlayerContact.PlayerPresent present;

    public WarnMessageModel(VideoPlayerContact.PlayerPresent present) {
        this.present = present;
    }

    /**
     * Reports -1 when offline, 1 when there is no recording, else 0 with the playlist URL. Logs in
     * to the cloud first when needed.
     */
    @Override
    public void process(Intent intent) {
        final String cid = intent.getStringExtra("cid");
        final long time = intent.getLongExtra("time", 0);
        Context context = present.getPlayerView().getContext();
        // Set before any check, so even an offline or invalid request shows the time; time is
        // seconds, hence the * 1000.
        present.getPlayerView().setTitle(TimeUtils.getVisitorTime(time * 1000L));
        if (!NetUtil.isNetworkAvailable(context)) {
            present.onUrlReady(-1, null);
            return;
        }
        // Example: a missing "time" extra reads as 0 and gives code 1 without contacting the
        // cloud.
        if (TextUtils.isEmpty(cid) || time <= 0) {
            present.onUrlReady(1, null);
            return;
        }
        final String account = PreferenceUtil.getIsOtherLoginType(context) ? PreferenceUtil.getOpenId(context)
                : PreferenceUtil.getLoginAccount(context);
        Oss.get().login(new Oss.LoginCallback<CloudToken>() {
            @Override
            public void onLogin(CloudToken cloudToken) {
                // A null token is reported as -1, the same code as having no network.
                if (cloudToken == null) {
                    present.onUrlReady(-1, null);
                    return;
                }
                // The window is in seconds: an alarm at time 1000 asks for 995 to 1030.
                CloudAPI.getInstance().getPlayListByDate(cid, account, cloudToken.token, time - 5, time + 30, 0)
                        .subscribe(url -> present.onUrlReady(0, url), throwable -> {
                            // A query error is logged and reported as 1, the same code as no
                            // recording.
                            SLog.e("warn video url: " + throwable.getMessage());
                            present.onUrlReady(1, null);
                        });
            }
        });
    }
}
