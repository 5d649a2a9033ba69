/*
 * Runs when the message queue goes idle and, if the network or the server connection is up, asks
 * Oss for the current activity. A valid reply becomes an OssEvent. The first time its activity id
 * is seen, it adds a red dot for the feature, and it shows a dialog if HintManager allows it.
 */
package com.talririo.smartcall.idletask;

import android.content.Context;
import android.util.Log;

import com.talririo.smartcall.activity.main.FeatureReddotManger;
import com.talririo.smartcall.activity.main.MyVideos;
import com.talririo.smartcall.entity.OssActivityInfo;
import com.talririo.smartcall.entity.OssEvent;
import com.talririo.smartcall.oss.Oss;
import com.talririo.smartcall.utils.ActivityNotifyDialog;
import com.talririo.smartcall.utils.AppConnector;
import com.talririo.smartcall.utils.HintManager;
import com.talririo.smartcall.utils.NetUtil;
import com.talririo.smartcall.utils.PreferenceUtil;

/**
 * 在网络可用的情况下,当处于懒虫的时候,请求oss活动列表,
 * 判断是否可以显示活动,可以弹框的话
 * 则显示活动dialog,
 * <p>
 * 检测到活动列表有新的内容时刷新feature-redot
 */

public class OssActivityTask extends BaseIdleHandler {

    private static final String TAG = "OssActivityTask";

    public OssActivityTask(Context context) {
        super(context);
    }

    public boolean queueIdle() {
        Log.d(TAG, "queueIdle: 懒虫");
        Context context = getContext();
        if (context != null) {
            // With no connection the handler returns true and stays registered, so the check is
            // retried at the next idle moment. Once the check runs, or when the context is gone,
            // returning false removes the handler.
            if (NetUtil.isNetworkAvailable(context) || AppConnector.getInstance().isServerConnected()) {
                Log.d(TAG, "queueIdle: excute task");
                checkOssEventAndShow(context);
            } else {
                Log.d(TAG, "queueIdle: return true");
                return true;
            }
        }
        return false;
    }

    private void checkOssEventAndShow(final Context context) {
        //请求活动数据
        Oss.get().getActivityList(new Oss.ResultCallback2<OssActivityInfo>() {
            @Override
            public void onResult(boolean result, OssActivityInfo data, String msg) {
                // A failed call, missing data, or data that fails isValidate() stops here, with no
                // red dot and no dialog.
                if (data == null || !data.isValidate() || !result) {
                    return;
                }
                OssEvent ossEvent = new OssEvent();
                ossEvent.content = data.getData().getActivity_name();
                ossEvent.confirmText = data.getData().getOpening_button();
                ossEvent.imageUrl = data.getTable().getBanner_url();
                ossEvent.eventUrl = data.getActivityDetailsFullUrl();
                ossEvent.acitvity_id = data.getTable().getActivity_id();
                checkTipsPoint(ossEvent.acitvity_id,context);
                // HintManager, given a limit of 2, decides whether this event may still be shown.
                if (HintManager.with(ossEvent).limit(2).pass()) {
                    new ActivityNotifyDialog(context).show(ossEvent);
                }
            }
        });
    }

    private void checkTipsPoint(String id, Context context) {
        // Stores the id as seen, so each activity raises the red dot only once. The open screen is
        // refreshed only when the context is a MyVideos.
        if (!PreferenceUtil.isShowPointById(id)) {
            PreferenceUtil.showPointForId(id);
            FeatureReddotManger.addNewFeature(FeatureReddotManger.FeatrueEvent.OSS_ACTIVITY);
            if (context instanceof MyVideos) {
                ((MyVideos) context).refreshReddot();
            }
        }
    }
}
