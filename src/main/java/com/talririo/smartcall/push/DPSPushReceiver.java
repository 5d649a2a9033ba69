/*
 * Handles a broadcast whose extras carry a JSON "payload" and routes it by its "mode" field. Mode
 * 1 opens the incoming-call path for the device, and any other mode posts the generic warning
 * notification tagged "DSP". If parsing fails, the exception is printed and nothing is dispatched,
 * but the raw payload is still logged afterwards.
 */
package com.talririo.smartcall.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talririo.smartcall.utils.ContextUtils;
import com.lordario.SLog;

import org.json.JSONObject;

public class DPSPushReceiver extends BroadcastReceiver {
    private String TAG = "DPS_PUSH_RECEIVER";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        String payload = bundle.getString("payload");
        try {
            Long timeStamp = -1L;

            if (payload != null && !payload.equals("")) {

                JSONObject json = new JSONObject(payload);

                // All four keys are read with the throwing getters, so a payload missing "ts" or
                // "recid" is dropped before dispatch, just as one missing "id" or "mode" is.
                String deviceId = json.getString("id");
                int mode = json.getInt("mode");
                timeStamp = json.getLong("ts");
                String record_id = json.getString("recid");
                if (mode == 1) {
                    // 呼叫
                    PushServerUtils.doToseeDoorbell(ContextUtils.getContext(), deviceId);
                } else {
                    //保存报警消息，并通知
                    PushServerUtils.handlerWarnNormal(ContextUtils.getContext(), deviceId, "DSP");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        SLog.e(" dps payload : " + payload);
    }
}
