/*
 * Turns on WebRTC acoustic echo cancellation only when Build.MODEL exactly equals one of the
 * listed models. It stops at the first match and logs the result either way.
 */
package com.talririo.smartcall.engine;

import android.os.Build;
import android.text.TextUtils;

import com.lordario.SLog;

import org.webrtc.voiceengine.WebRtcAudioRecord;

public class EnableAecLogic implements Runnable {

    /**
     * Device models on which AEC gets enabled.
     */
    String[] enableDeviceList = new String[]{
            "HUAWEI B199",
            "YD201",
            "SM-G9350",
    };

    @Override
    public void run() {
        final String model = Build.MODEL;
        for (String enableDevice : enableDeviceList) {
            // The match is exact and case-sensitive: "huawei b199" would not match.
            if (TextUtils.equals(model, enableDevice)) {
                WebRtcAudioRecord.setEnableAEC(true);
                SLog.e("EnableAecLogic: match");
                return;
            }
        }
        SLog.e("EnableAecLogic: not match" + model);
    }
}
