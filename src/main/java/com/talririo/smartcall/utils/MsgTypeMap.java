/*
 * Resolves incoming message ids to the classes their payloads are decoded into, and caches two
 * localized string arrays. The id table is filled once in the static initializer and read through
 * getMsgType; several ids share one class, and an id with no entry yields null. A second table
 * maps message 1117 to more specific classes keyed by a sub type string. The error and mode string
 * arrays are read from resources on first use and refreshed by onConfigurationChanged. The nested
 * interfaces describe accessors a message object can expose: a cid, a list, pictures, a time or a
 * response code.
 */
package com.talririo.smartcall.utils;

import android.content.res.Resources;
import android.util.SparseArray;

import com.bumptech.glide.load.model.GlideUrl;
import com.talririo.jiafeigou.R;
import com.talririo.publicApi.DP;
import com.talririo.publicApi.MsgpackMsg;
import com.talririo.publicApi.UniversalMsg;
import com.talririo.smartcall.entity.msg.AccountInfo;
import com.talririo.smartcall.entity.msg.BignumberRspMsgHeader;
import com.talririo.smartcall.entity.msg.CidPushOssConfig;
import com.talririo.smartcall.entity.msg.ClientGetAWSCredentialsRsp;
import com.talririo.smartcall.entity.msg.ClientPushOSSConfigRsp;
import com.talririo.smartcall.entity.msg.MsgAudioControl;
import com.talririo.smartcall.entity.msg.MsgClientBellPress;
import com.talririo.smartcall.entity.msg.MsgClientPushSimpleNotice;
import com.talririo.smartcall.entity.msg.MsgClientReportSim;
import com.talririo.smartcall.entity.msg.MsgDeviceConfig;
import com.talririo.smartcall.entity.msg.MsgEFamilyCallClient;
import com.talririo.smartcall.entity.msg.MsgEFamilyCallStatus;
import com.talririo.smartcall.entity.msg.MsgEfamilyCallCancel;
import com.talririo.smartcall.entity.msg.MsgEfamlGetSetAlarmParent;
import com.talririo.smartcall.entity.msg.MsgHistoryInfo;
import com.talririo.smartcall.entity.msg.MsgIdBellConnected;
import com.talririo.smartcall.entity.msg.MsgLoginServers;
import com.talririo.smartcall.entity.msg.MsgPush;
import com.talririo.smartcall.entity.msg.MsgQueryFeedbackRsp;
import com.talririo.smartcall.entity.msg.MsgRelayServer;
import com.talririo.smartcall.entity.msg.MsgServerConfig;
import com.talririo.smartcall.entity.msg.MsgStatusSdcardToClient;
import com.talririo.smartcall.entity.msg.MsgSyncCidOffline;
import com.talririo.smartcall.entity.msg.MsgSyncCidOnline;
import com.talririo.smartcall.entity.msg.MsgSyncLogout;
import com.talririo.smartcall.entity.msg.MsgSyncSdcard;
import com.talririo.smartcall.entity.msg.RegisterFacePush;
import com.talririo.smartcall.entity.msg.RspMsgHeader;
import com.talririo.smartcall.entity.msg.push.ServerPushMsg;
import com.talririo.smartcall.entity.msg.req.HistoryBitRsp;
import com.talririo.smartcall.entity.msg.req.MsgRelayMaskInfoReq;
import com.talririo.smartcall.entity.msg.rsp.AdInfoRsp;
import com.talririo.smartcall.entity.msg.rsp.AppversionRsp;
import com.talririo.smartcall.entity.msg.rsp.AttributeRsp;
import com.talririo.smartcall.entity.msg.rsp.BindingDevNewRsp;
import com.talririo.smartcall.entity.msg.rsp.BindingDevRsp;
import com.talririo.smartcall.entity.msg.rsp.CheckCidVersionRsp;
import com.talririo.smartcall.entity.msg.rsp.CheckCodeRsp;
import com.talririo.smartcall.entity.msg.rsp.CheckVersionRsp;
import com.talririo.smartcall.entity.msg.rsp.ClientSceneCidListRsp;
import com.talririo.smartcall.entity.msg.rsp.DeactivateAccountRsp;
import com.talririo.smartcall.entity.msg.rsp.DeactivateCodeRsp;
import com.talririo.smartcall.entity.msg.rsp.LoginRsp;
import com.talririo.smartcall.entity.msg.rsp.MIDClientGetServiceUrlRsp;
import com.talririo.smartcall.entity.msg.rsp.MIDRobotGetMultiDataRsp;
import com.talririo.smartcall.entity.msg.rsp.MsgBellCallListRsp;
import com.talririo.smartcall.entity.msg.rsp.MsgCidSdcardFormatRsp;
import com.talririo.smartcall.entity.msg.rsp.MsgCidlistRsp;
import com.talririo.smartcall.entity.msg.rsp.MsgClientEfamlGetBellsRsp;
import com.talririo.smartcall.entity.msg.rsp.MsgClientEfamlMsgListRsp;
import com.talririo.smartcall.entity.msg.rsp.MsgClientMagGetWarnRsp;
import com.talririo.smartcall.entity.msg.rsp.MsgClientMagSetWarnRsq;
import com.talririo.smartcall.entity.msg.rsp.MsgClientMagStatusListRsp;
import com.talririo.smartcall.entity.msg.rsp.MsgDevGYROCfgRspBase;
import com.talririo.smartcall.entity.msg.rsp.MsgDevGYROCfgRspRound;
import com.talririo.smartcall.entity.msg.rsp.MsgDevGYROCfgRspTly;
import com.talririo.smartcall.entity.msg.rsp.MsgDeviceHasMobileRsp;
import com.talririo.smartcall.entity.msg.rsp.MsgEfamilyListRsp;
import com.talririo.smartcall.entity.msg.rsp.MsgEfamilyMsgSafeListRsp;
import com.talririo.smartcall.entity.msg.rsp.MsgEfamilyVoicemsgListRsp;
import com.talririo.smartcall.entity.msg.rsp.MsgEnableSceneRsp;
import com.talririo.smartcall.entity.msg.rsp.MsgForgetPassByEmailRsp;
import com.talririo.smartcall.entity.msg.rsp.MsgGetCodeRsp;
import com.talririo.smartcall.entity.msg.rsp.MsgHistoryListBaseRsp;
import com.talririo.smartcall.entity.msg.rsp.MsgMsgClearRsp;
import com.talririo.smartcall.entity.msg.rsp.MsgMsgCountRsp;
import com.talririo.smartcall.entity.msg.rsp.MsgMsgDeleteRsp;
import com.talririo.smartcall.entity.msg.rsp.MsgMsgListRsp;
import com.talririo.smartcall.entity.msg.rsp.MsgMsgSystemRsp;
import com.talririo.smartcall.entity.msg.rsp.MsgRelayMaskInfoRsp;
import com.talririo.smartcall.entity.msg.rsp.MsgSeqCidlistRsp;
import com.talririo.smartcall.entity.msg.rsp.MsgSeqEnableSceneRsp;
import com.talririo.smartcall.entity.msg.rsp.MsgSetCidAliasRsp;
import com.talririo.smartcall.entity.msg.rsp.MsgShareListRsp;
import com.talririo.smartcall.entity.msg.rsp.MsgShareRsp;
import com.talririo.smartcall.entity.msg.rsp.MsgUnbindCidRsp;
import com.talririo.smartcall.entity.msg.rsp.MsgUnshareRsp;
import com.talririo.smartcall.entity.msg.rsp.ReportRandomRsp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgTypeMap {
    /**
     * Maps a message id to its decoding class. SparseArray keeps int keys sorted and looks them up
     * by binary search, and a put on an existing id replaces its class.
     */
    private static final SparseArray<Class<?>> sMsgTypeMap = new SparseArray<>();
    /**
     * Maps a message id to a map from sub type key to concrete class; only 1117 has an entry.
     */
    private static final SparseArray<Map<Object, Class<?>>> sDynamicMsgTypeMap = new SparseArray<>();

    static {
        sMsgTypeMap.put(15011, RegisterFacePush.class);

        sMsgTypeMap.put(20201, DP.QueryDPRsp.class);

        // Both ids decode to the same ReceivedDP type.
        sMsgTypeMap.put(20210, DP.ReceivedDP.class);
        sMsgTypeMap.put(20211, DP.ReceivedDP.class);

        sMsgTypeMap.put(20203, DP.SetDPRsp.class);
        sMsgTypeMap.put(20213, MIDRobotGetMultiDataRsp.class);
        sMsgTypeMap.put(119, MsgCidSdcardFormatRsp.class);
        sMsgTypeMap.put(16307, ClientGetAWSCredentialsRsp.class);
        sMsgTypeMap.put(16607, BignumberRspMsgHeader.class);
        /*消息中心*/
        sMsgTypeMap.put(1098, MsgClientEfamlGetBellsRsp.class);
        sMsgTypeMap.put(1094, MsgClientPushSimpleNotice.class);
        sMsgTypeMap.put(1101, MsgClientEfamlMsgListRsp.class);
        /*oss配置*/
        sMsgTypeMap.put(128, CidPushOssConfig.class);

        sMsgTypeMap.put(29, MsgEFamilyCallClient.class);

        sMsgTypeMap.put(1093, MsgClientMagStatusListRsp.class);
        sMsgTypeMap.put(1103, MsgClientMagSetWarnRsq.class);
        sMsgTypeMap.put(1105, MsgClientMagGetWarnRsp.class);


        sMsgTypeMap.put(31, MsgEfamilyCallCancel.class);
        sMsgTypeMap.put(113, MsgClientReportSim.class);

        sMsgTypeMap.put(20261, UniversalMsg.Respone.class);
        //透传
        sMsgTypeMap.put(20006, MsgpackMsg.MsgForwardData.class);
        sMsgTypeMap.put(20007, MsgpackMsg.MsgForwardDataAck.class);
        //serverPush接收
        sMsgTypeMap.put(20299, ServerPushMsg.class);
        //设备升级
        sMsgTypeMap.put(17205, AttributeRsp.class);
        sMsgTypeMap.put(17207, AppversionRsp.class);
        //刷新oss
        sMsgTypeMap.put(129, ClientPushOSSConfigRsp.class);

        //注销账号
        sMsgTypeMap.put(16015, DeactivateAccountRsp.class);
        sMsgTypeMap.put(16017, DeactivateCodeRsp.class);
        sMsgTypeMap.put(16005, CheckCodeRsp.class);

        sMsgTypeMap.put(16219, ClientSceneCidListRsp.class);
        sMsgTypeMap.put(16221, CheckCidVersionRsp.class);

        // Low ids such as 1, 9, 13, 15 and 16 share this table with the five-digit ids; a key only
        // has to be unique.
        sMsgTypeMap.put(28, HistoryBitRsp.class);
        sMsgTypeMap.put(15, MsgHistoryListBaseRsp.class);
        sMsgTypeMap.put(16, MsgClientBellPress.class);
        sMsgTypeMap.put(18, MsgServerConfig.class);
        sMsgTypeMap.put(1, MsgLoginServers.class);
        sMsgTypeMap.put(13, MsgHistoryInfo.class);
        // Seven ids decode to LoginRsp, so the decoded type alone cannot tell these responses
        // apart.
        sMsgTypeMap.put(1011, LoginRsp.class);
        sMsgTypeMap.put(1053, LoginRsp.class);
        sMsgTypeMap.put(1055, LoginRsp.class);
        sMsgTypeMap.put(1008, LoginRsp.class);
        sMsgTypeMap.put(1013, LoginRsp.class);
        sMsgTypeMap.put(1015, LoginRsp.class);
        sMsgTypeMap.put(1006, LoginRsp.class);
        //短信获取返回
        sMsgTypeMap.put(1002, MsgGetCodeRsp.class);
        //邮箱重置密码返回
        sMsgTypeMap.put(1061, MsgForgetPassByEmailRsp.class);
        //收到设备消息推送
        sMsgTypeMap.put(1066, MsgPush.class);
        //同步sd卡状态
        sMsgTypeMap.put(114, MsgSyncSdcard.class);
        //同步逻辑离线
        sMsgTypeMap.put(1065, MsgSyncCidOffline.class);
        //同步逻辑上线
        sMsgTypeMap.put(1064, MsgSyncCidOnline.class);
        sMsgTypeMap.put(1021, MsgSetCidAliasRsp.class);
        sMsgTypeMap.put(1029, MsgCidlistRsp.class);
        sMsgTypeMap.put(16205, MsgSeqCidlistRsp.class);
        sMsgTypeMap.put(1019, MsgUnbindCidRsp.class);
        sMsgTypeMap.put(16223, ReportRandomRsp.class);
        sMsgTypeMap.put(16201, BindingDevNewRsp.class);
        sMsgTypeMap.put(1017, BindingDevRsp.class);
        sMsgTypeMap.put(1033, MsgEnableSceneRsp.class);
        sMsgTypeMap.put(16503, MsgSeqEnableSceneRsp.class);
        sMsgTypeMap.put(1031, RspMsgHeader.class);
        // 16501 and 16607 both decode as BignumberRspMsgHeader.
        sMsgTypeMap.put(16501, BignumberRspMsgHeader.class);
        //账户信息
        sMsgTypeMap.put(1027, AccountInfo.class);
        sMsgTypeMap.put(1025, AccountInfo.class);
        // sd卡状态
        sMsgTypeMap.put(1067, MsgStatusSdcardToClient.class);
        // 119 was already put with the same class above; this second put replaces it with an
        // identical value, leaving the table unchanged.
        sMsgTypeMap.put(119, MsgCidSdcardFormatRsp.class);
        //分享列表
        sMsgTypeMap.put(1051, MsgShareListRsp.class);
        //分享信息
        sMsgTypeMap.put(1047, MsgShareRsp.class);
        //取消分享
        sMsgTypeMap.put(1049, MsgUnshareRsp.class);
        //获取语音留言列表
        sMsgTypeMap.put(1078, MsgEfamilyVoicemsgListRsp.class);
        /*消息*/
        sMsgTypeMap.put(16611, MsgMsgDeleteRsp.class);
        sMsgTypeMap.put(16601, MsgMsgCountRsp.class);
        sMsgTypeMap.put(16605, MsgMsgClearRsp.class);
        sMsgTypeMap.put(16603, MsgMsgListRsp.class);
        sMsgTypeMap.put(1082, MsgEfamilyMsgSafeListRsp.class);
        /*获取系统消息*/
        sMsgTypeMap.put(16609, MsgMsgSystemRsp.class);
        // e家清单
        sMsgTypeMap.put(1076, MsgEfamilyListRsp.class);
        /*退出*/
        sMsgTypeMap.put(1009, MsgSyncLogout.class);
        // Three ids share MsgDeviceConfig; 1074 and 1072 below likewise share one class.
        sMsgTypeMap.put(1059, MsgDeviceConfig.class);
        sMsgTypeMap.put(1057, MsgDeviceConfig.class);
        sMsgTypeMap.put(105, MsgDeviceConfig.class);

        sMsgTypeMap.put(1074, MsgEfamlGetSetAlarmParent.class);
        sMsgTypeMap.put(1072, MsgEfamlGetSetAlarmParent.class);
        sMsgTypeMap.put(19, MsgRelayServer.class);
        sMsgTypeMap.put(21, MsgRelayMaskInfoRsp.class);
        // 通话记录
        sMsgTypeMap.put(1070, MsgBellCallListRsp.class);

        sMsgTypeMap.put(26, MsgIdBellConnected.class);
        // 120 and 27 decode only as the bare MsgHeader.
        sMsgTypeMap.put(120, MsgpackMsg.MsgHeader.class);
        sMsgTypeMap.put(27, MsgpackMsg.MsgHeader.class);
        sMsgTypeMap.put(1088, MsgDeviceHasMobileRsp.class);
        // These ids decode only to RspMsgHeader, like 1031 above.
        sMsgTypeMap.put(1109, RspMsgHeader.class);
        sMsgTypeMap.put(1086, RspMsgHeader.class);
        sMsgTypeMap.put(1096, RspMsgHeader.class);

        // getMsgType returns this base class for 1117; the tly and round classes are held only in
        // sDynamicMsgTypeMap.
        sMsgTypeMap.put(1117, MsgDevGYROCfgRspBase.class);

        //设备升级
        sMsgTypeMap.put(3205, CheckVersionRsp.class);
        sMsgTypeMap.put(32, MsgEFamilyCallStatus.class);
        // Id 20 maps to a class from the req package, while 21 maps to one from the rsp package.
        sMsgTypeMap.put(20, MsgRelayMaskInfoReq.class);

        sMsgTypeMap.put(9, MsgAudioControl.class);
        //广告
        sMsgTypeMap.put(17201, AdInfoRsp.class);
        sMsgTypeMap.put(16325, MIDClientGetServiceUrlRsp.class);
        sMsgTypeMap.put(17101, MsgQueryFeedbackRsp.class);
        // Concrete response classes for message 1117, keyed by sub type
        Map<Object, Class<?>> immuneMap = new HashMap<>();
        immuneMap.put("tly", MsgDevGYROCfgRspTly.class);
        immuneMap.put("round", MsgDevGYROCfgRspRound.class);
        // Keys are Strings, although the inner map's declared key type accepts any Object.
        sDynamicMsgTypeMap.put(1117, immuneMap);
    }

    /**
     * Returns the class registered for msgId, or null when the id has none, since SparseArray.get
     * gives null for a missing key; sDynamicMsgTypeMap is not consulted here.
     */
    public static Class<?> getMsgType(int msgId) {
        return sMsgTypeMap.get(msgId);
    }

    /**
     * Caches of the error_msg and modes string arrays, read from the Context that ContextUtils
     * returns; both stay null until first requested.
     */
    private static String[] sErrorMsgs;
    private static String[] sModes;

    /**
     * Reloads both arrays from the current resources so their text follows a configuration change;
     * until this runs, arrays loaded earlier stay in use.
     */
    public static void onConfigurationChanged() {
        final Resources res = ContextUtils.getContext().getResources();
        sErrorMsgs = res.getStringArray(R.array.error_msg);
        sModes = res.getStringArray(R.array.modes);
    }

    /**
     * Loads the array on first call and afterwards returns the same cached array object, not a
     * copy.
     */
    public static String[] getErrorMsgString() {
        if (sErrorMsgs == null) {
            sErrorMsgs = ContextUtils.getContext().getResources().getStringArray(R.array.error_msg);
        }
        return sErrorMsgs;
    }

    /**
     * Same lazy loading as getErrorMsgString, applied to the modes array.
     */
    public static String[] getModeString() {
        if (sModes == null) {
            sModes = ContextUtils.getContext().getResources().getStringArray(R.array.modes);
        }
        return sModes;
    }

    /**
     * Lets a message object report the cid it concerns.
     */
    public interface CidAware {
        String cid();
    }

    /**
     * Returns a raw List, so the compiler does not check its element type.
     */
    public interface ListAware {
        List list();
    }

    /**
     * Gives pictures as GlideUrl values, either all at once or one by index, plus a count.
     */
    public interface PictureAware {
        List<GlideUrl> getPictures();

        GlideUrl getPicture(int index);

        int count();
    }

    /**
     * Exposes a time as a long; nothing here fixes its unit.
     */
    public interface TimeAware {
        long time();
    }

    /**
     * Response accessors: a result code, a message id and a text.
     */
    public interface ReponseAware {
        int code();

        int msgId();

        String msg();
    }
}
