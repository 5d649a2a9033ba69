/*
 * Sends move, stop and zoom commands to one device, known by its cid, as single data point writes
 * through DPManager, and reports that device's replies to an optional feedback callback. The
 * constructor registers the object with DPManager and reads the step angle from the properties for
 * the device's OS; release must be called to unregister it. Direction codes are remapped before
 * sending, and all payloads are packed with MsgPackUtils. onDpCallback keeps only messages from
 * this cid and turns write results for id 537 and incoming id 539 values into callback calls.
 */
package com.talririo.smartcall.activity.video;

import android.text.TextUtils;
import android.util.Log;

import com.talririo.publicApi.DP;
import com.talririo.publicApi.MsgPackUtils;
import com.talririo.publicApi.MsgpackMsg;
import com.talririo.smartcall.pty.PropertiesLoader;
import com.talririo.smartcall.utils.DPManager;
import com.lordario.SLog;

import java.util.ArrayList;

public class RockerController implements DPManager.DPCallback {
    private RockerCommandFeedbackCallback mCommandFeedbackCallback;
    private int mRockerAngle;
    private String mRockerMachineCid;
    private int mRockerMachineOS;
    /**
     * Reused for every zoom command; only its zoom field is set before packing.
     */
    DP.DPCameraFocus mCameraFocus = new DP.DPCameraFocus();
    /**
     * Shared by sendRockerDirection and sendRockerEnd, and each of them sets both direction and
     * angle before packing, so no value is carried over from an earlier command.
     */
    private DP.DPCameraShakingMachine mShakingMachine = new DP.DPCameraShakingMachine();
    private ArrayList<Long> mSeqSquene = new ArrayList<>();

    public interface RockerCommandFeedbackCallback {
        void onRockerDirectionLimit(float angle, int direction);

        void onSendRockerDirectionFinished(boolean success);
    }

    public RockerController(String cid, int mcOS) {
        this.mRockerMachineCid = cid;
        this.mRockerMachineOS = mcOS;
        // After this line DPManager holds a reference to the object until release removes it.
        DPManager.get().addDpCallback(this);
        this.mRockerAngle = mapRockerAngle();
    }

    public void release() {
        DPManager.get().removeDpCallback(this);
    }

    public void setCommandFeedbackCallback(RockerCommandFeedbackCallback callback) {
        this.mCommandFeedbackCallback = callback;
    }

    /**
     * The angle parameter is not sent; the packed angle is always mRockerAngle. E.g. dir 4 is
     * written to id 537 as direction 1 with the configured angle.
     */
    public void sendRockerDirection(float angle, int dir) {
        this.mShakingMachine.direction = mapRockerDirection(dir);
        this.mShakingMachine.angle = this.mRockerAngle;
        DPManager.get().setSingleDP(this.mRockerMachineCid, 537L, MsgPackUtils.packNoThrow(this.mShakingMachine));
    }

    public void sendRockerEnd() {
        // Sends direction 0 and angle 0 under the same id 537 used for moves.
        this.mShakingMachine.direction = 0;
        this.mShakingMachine.angle = 0;
        DPManager.get().setSingleDP(this.mRockerMachineCid, 537L, MsgPackUtils.packNoThrow(this.mShakingMachine));
    }

    int mapRockerAngle() {
        // 12 is kept when the LENS_ROTATION_ANGLE value is empty or will not parse: "20" gives 20,
        // while "abc" logs the error and returns 12.
        int angle = 12;
        String strAngle = PropertiesLoader.getInstance().findTagValueByOs(this.mRockerMachineOS, "LENS_ROTATION_ANGLE", false);
        try {
            if (!TextUtils.isEmpty(strAngle)) {
                angle = Integer.parseInt(strAngle);
            }
        } catch (Exception e) {
            e.printStackTrace();
            SLog.e("mapRockerAngle Error:" + e.getMessage() + ",props value is:" + strAngle);
        }
        return angle;
    }

    void onReceiveShakingMachineEnding(DP.DPShakingMachineEnding endDirection) {
        if (endDirection != null && this.mCommandFeedbackCallback != null) {
            // The reported angle is the configured step angle, not a value taken from the device.
            this.mCommandFeedbackCallback.onRockerDirectionLimit(this.mRockerAngle, endDirection.whichDirection);
        }
    }

    void onSendRockerDirectionRet(int result) {
        if (this.mCommandFeedbackCallback == null) {
            return;
        }
        // A result of 0 is reported as success and any other code as failure.
        this.mCommandFeedbackCallback.onSendRockerDirectionFinished(result == 0);
    }

    public void sendZoom(boolean zoomIn) {
        // Writes +1 for zoom in and -1 for zoom out under id 541.
        this.mCameraFocus.zoom = zoomIn ? 1 : -1;
        DPManager.get().setSingleDP(this.mRockerMachineCid, 541L, MsgPackUtils.packNoThrow(this.mCameraFocus));
    }

    @Override
    public void onDpCallback(DP.MHeader header) {
        // Every incoming message is logged before the cid check, including messages meant for
        // other devices.
        Log.e("RockerController", "onDpCallback:" + header.toString() + ",str:" + MsgPackUtils.unpackToStrNoThrow(header.source));
        // TextUtils.equals returns true for two nulls, so a controller built with a null cid also
        // accepts messages with a null caller.
        if (!TextUtils.equals(this.mRockerMachineCid, header.caller)) {
            return;
        }
        switch (header.mId) {
            // Replies to writes: each entry with id 537 is passed on as a result, so a reply
            // holding two such entries fires the callback twice.
            case 20203:
                DP.SetDPRsp setDPRsp = MsgPackUtils.unpackNoThrow(header.source, DP.SetDPRsp.class);
                if (setDPRsp != null && setDPRsp.rspList != null && setDPRsp.rspList.size() != 0 && this.mCommandFeedbackCallback != null) {
                    for (DP.DPMsgRet ret : setDPRsp.rspList) {
                        if (ret.id == 537) {
                            onSendRockerDirectionRet(ret.ret);
                        }
                    }
                    return;
                }
                return;
            // Both ids share one path: each entry with id 539 is unpacked as an Integer and passed
            // on as a direction limit, and entries that do not unpack are skipped.
            case 20210:
            case 20211:
                DP.ReceivedDP receivedDP = MsgPackUtils.unpackNoThrow(header.source, DP.ReceivedDP.class);
                if (receivedDP == null || receivedDP.list == null || receivedDP.list.size() == 0 || this.mCommandFeedbackCallback == null) {
                    return;
                }
                for (DP.DPMsg msg : receivedDP.list) {
                    if (msg.id == 539) {
                        Integer whichEnding = MsgPackUtils.unpackNoThrow(msg.value, Integer.class);
                        if (whichEnding != null) {
                            DP.DPShakingMachineEnding endDirection = new DP.DPShakingMachineEnding();
                            endDirection.whichDirection = whichEnding;
                            onReceiveShakingMachineEnding(endDirection);
                        }
                    }
                }
                return;
            // The same kind of list arrives wrapped in MsgForwardDP and is handled the same way as
            // above.
            case 20224:
                MsgpackMsg.MsgForwardDP forwardDP = MsgPackUtils.unpackNoThrow(header.source, MsgpackMsg.MsgForwardDP.class);
                if (forwardDP == null || forwardDP.list == null || forwardDP.list.size() == 0 || this.mCommandFeedbackCallback == null) {
                    return;
                }
                for (DP.DPMsg msg : forwardDP.list) {
                    if (msg.id == 539) {
                        Integer whichEnding = MsgPackUtils.unpackNoThrow(msg.value, Integer.class);
                        if (whichEnding != null) {
                            DP.DPShakingMachineEnding endDirection = new DP.DPShakingMachineEnding();
                            endDirection.whichDirection = whichEnding;
                            onReceiveShakingMachineEnding(endDirection);
                        }
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * Turns the caller's direction code into the one sent to the device: 1→7, 2→3, 4→1, 5→8, 6→2,
     * 8→5, 9→6, 10→4, while 3, 7 and every other value pass through unchanged.
     */
    int mapRockerDirection(int direction) {
        switch (direction) {
            case 1:
                return 7;
            case 2:
                return 3;
            case 3:
            case 7:
            default:
                return direction;
            case 4:
                return 1;
            case 5:
                return 8;
            case 6:
                return 2;
            case 8:
                return 5;
            case 9:
                return 6;
            case 10:
                return 4;
        }
    }
}
