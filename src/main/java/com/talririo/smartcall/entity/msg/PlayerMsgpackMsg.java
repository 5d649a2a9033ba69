/*
 * Turns a raw msgpack buffer into a typed message object: fromBytes first decodes only the common
 * header to get msgId, then a switch picks the class to decode the same bytes again into. Many ids
 * go through readHeader or readHeader2, which decode a result header first, attach a localized
 * error text from the error_msg string array held in strs, and decode the full type only when ret
 * is 0. A single shared instance loads that array once in its constructor, and updateArrays
 * reloads it. Unknown ids, decode failures and some rejected payloads come back as null.
 */
package com.talririo.smartcall.entity.msg;

import android.text.TextUtils;

import com.talririo.jiafeigou.R;
import com.talririo.publicApi.MsgpackMsg;
import com.talririo.publicApi.UniversalMsg;
import com.talririo.smartcall.base.MyApp;
import com.talririo.smartcall.entity.msg.push.ServerPushMsg;
import com.talririo.smartcall.entity.msg.req.HistoryBitRsp;
import com.talririo.smartcall.entity.msg.rsp.AppversionRsp;
import com.talririo.smartcall.entity.msg.rsp.AttributeRsp;
import com.talririo.smartcall.entity.msg.rsp.BindingDevNewRsp;
import com.talririo.smartcall.entity.msg.rsp.BindingDevRsp;
import com.talririo.smartcall.entity.msg.rsp.CheckCidVersionRsp;
import com.talririo.smartcall.entity.msg.rsp.CheckCodeRsp;
import com.talririo.smartcall.entity.msg.rsp.ClientSceneCidListRsp;
import com.talririo.smartcall.entity.msg.rsp.DeactivateAccountRsp;
import com.talririo.smartcall.entity.msg.rsp.DeactivateCodeRsp;
import com.talririo.smartcall.entity.msg.rsp.LoginRsp;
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
import com.lordario.SLog;

import java.io.IOException;

import org.msgpack.MessagePack;
import org.msgpack.MessageTypeException;

/**
 * msgpack协议，将msgpack数据解析为对应的消息对象
 */
public class PlayerMsgpackMsg {

    /**
     * Lazily created shared instance, set only inside getInstance.
     */
    private static PlayerMsgpackMsg instance;
    /**
     * Localized error texts indexed by ret + 1; read by readHeader, readHeader2 and the 1017 case,
     * and replaced by updateArrays.
     */
    private String[] strs = null;

    private PlayerMsgpackMsg(){
        // Needs MyApp.getContext() to return a context with resources when the first getInstance
        // call happens, otherwise construction throws.
        strs = MyApp.getContext().getResources().getStringArray(R.array.error_msg);
    }

    // 先读通用返回头并填充错误信息，ret为0时再按目标类型解析
    private MsgpackMsg.MsgHeader readHeader(MessagePack messagePack, byte[] data, Class cls) throws IOException{
        // The header is decoded on its own first so that a non-zero ret can be returned without
        // decoding into cls.
        RspMsgHeader head = messagePack.read(data, RspMsgHeader.class);
        // The offset by one lets ret -1 map to strs[0]; for example ret 0 picks strs[1] and ret 5
        // picks strs[6].
        if (head.ret < 59) {
            head.msg = strs[head.ret + 1];
        }
        if (head.ret == 0) {
            // Decodes the whole buffer again from the start into a new object, so cls must lay out
            // the same header fields first, and the msg text set on head above is not copied onto
            // the result.
            return (MsgpackMsg.MsgHeader) messagePack.read(data, cls);
        }
        // For a non-zero ret the caller gets the bare header, so it must check ret before casting
        // to the expected response type.
        return head;
    }

    /**
     * Same flow as readHeader but decodes the header as BignumberRspMsgHeader; only 16xxx ids in
     * fromBytes use it.
     */
    private MsgpackMsg.MsgHeader readHeader2(MessagePack messagePack, byte[] data, Class cls) throws IOException{
        BignumberRspMsgHeader head = messagePack.read(data, BignumberRspMsgHeader.class);
        if (head.ret < 59) {
            head.msg = strs[head.ret + 1];
        }
        if (head.ret == 0) {
            return (MsgpackMsg.MsgHeader) messagePack.read(data, cls);
        }
        return head;
    }

    /**
     * Reloads the error texts from the current resources, stores them for later lookups and
     * returns the new array.
     */
    public String [] updateArrays(){
       return strs = MyApp.getContext().getResources().getStringArray(R.array.error_msg);
    }

    /**
     * Double-checked creation: the outer null check skips locking once the instance exists, and
     * the inner check stops a thread that waited on the lock from building a second one.
     */
    public static PlayerMsgpackMsg getInstance() {
        if (null == instance) {
            synchronized (PlayerMsgpackMsg.class) {
                if (null == instance) {
                    instance = new PlayerMsgpackMsg();
                }
            }
        }
        return instance;
    }


    @SuppressWarnings("unchecked")
    public MsgpackMsg.MsgHeader fromBytes(byte[] data) {
        // A new MessagePack is created per call, so fromBytes keeps no decoder state between
        // messages.
        MessagePack messagePack = new MessagePack();
        MsgpackMsg.MsgHeader head = null;
        try {
            // Decodes only the common header to learn msgId; each case then decodes the same
            // buffer again from its start into the chosen class.
            head = messagePack.read(data, MsgpackMsg.MsgHeader.class);
            switch (head.msgId) {
                case 1066:
                    return messagePack.read(data, MsgPush.class);
                case 1: // login servers
                    return messagePack.read(data, MsgLoginServers.class);
                case 21:
                    return messagePack.read(data, MsgRelayMaskInfoRsp.class);
                case 15: // 毫秒级历史消息
                    // Any failure with the list type falls back to HistoryBitRsp; if that also
                    // fails, the outer catch returns null.
                    try {
                        return messagePack.read(data, MsgHistoryListBaseRsp.class);
                    }catch (Exception e){
                        return messagePack.read(data, HistoryBitRsp.class);
                    }
                case 28:
                    // Unlike 15, this id always decodes HistoryBitRsp with no fallback.
                    return messagePack.read(data, HistoryBitRsp.class);
                case 13: // 结合15协议使用的一个消息
                    return messagePack.read(data, MsgHistoryInfo.class);
                case 29: // 呼叫机主
                    return messagePack.read(data, MsgEFamilyCallClient.class);

                case 31:
                    return messagePack.read(data, MsgEfamilyCallCancel.class);

                case 113: // 上报返回sim卡状态
                    return messagePack.read(data, MsgClientReportSim.class);


                case 114:
                    return messagePack.read(data, MsgSyncSdcard.class);
                case 119:
                    return messagePack.read(data, MsgCidSdcardFormatRsp.class);
                case 128:
                    return messagePack.read(data, CidPushOssConfig.class);
                case 129:
                    return messagePack.read(data, ClientPushOSSConfigRsp.class);
                case 1009: // 同步登出

                    return messagePack.read(data, MsgSyncLogout.class);

                case 27: // 老失败请求消息
                case 120: // 新失败请求消息

                    // Both failure ids are handed back as the plain header with no body decoded.
                    return messagePack.read(data, MsgpackMsg.MsgHeader.class);

                case 1064: // 设备上线通知
                    return messagePack.read(data, MsgSyncCidOnline.class);
                case 1065: // 设备离线通知
                    return messagePack.read(data, MsgSyncCidOffline.class);
                case 1067:
                    return messagePack.read(data, MsgStatusSdcardToClient.class);
                case 19: // 获取最新中继信息
                    return messagePack.read(data, MsgRelayServer.class);
                case 1002:
                    return readHeader(messagePack, data, MsgGetCodeRsp.class);
                case 1006: // 失败返回

                    return readHeader(messagePack, data, LoginRsp.class);


                case 26: // 呼叫家庭成员
                    return messagePack.read(data, MsgIdBellConnected.class);
                case 16:
                    return messagePack.read(data, MsgClientBellPress.class);
                case 1017: // 绑定设备
                    // Unlike readHeader, the full BindingDevRsp is returned whatever ret is, with
                    // the error text attached when ret is below 59.
                    BindingDevRsp bdRsp = messagePack.read(data, BindingDevRsp.class);
                    if (bdRsp.ret < 59) {
                        bdRsp.msg = strs[bdRsp.ret + 1];
                    }
                    return bdRsp;
                case 1019:
                    return readHeader(messagePack, data, MsgUnbindCidRsp.class);
                case 1021:
                    return readHeader(messagePack, data, MsgSetCidAliasRsp.class);
                case 105: // 设备配网协议
                case 1057:
                case 1059:
                    // These three ids share one response type, decoded only when ret is 0.
                    return readHeader(messagePack, data, MsgDeviceConfig.class);
                case 18:

                    try {
                        // Only a MessageTypeException triggers the MsgServers fallback; any other
                        // exception reaches the outer catch and yields null.
                        return messagePack.read(data, MsgServerConfig.class);
                    } catch (MessageTypeException e) {
                        return messagePack.read(data, MsgServers.class);
                    }

                case 1008:
                case 1015: // 邮箱修改密码
                case 1011: // 设置sd卡录制方式
                case 1013: // 获取sd卡录制方式
                case 1053:
                case 1055:

                    // All six ids reuse LoginRsp as their success body.
                    return readHeader(messagePack, data, LoginRsp.class);
                case 1025:
                case 1027:

                    return readHeader(messagePack, data, AccountInfo.class);
                case 1029:

                    return readHeader(messagePack, data, MsgCidlistRsp.class);
                case 1031:
                    return readHeader(messagePack, data, RspMsgHeader.class);
                case 1033:
                    return readHeader(messagePack, data, MsgEnableSceneRsp.class);
                case 1047:
                    // ret is checked here before readHeader, which then decodes the header again;
                    // a non-zero ret returns shareHead without the error text that readHeader
                    // would attach.
                    RspMsgHeader shareHead = messagePack.read(data, RspMsgHeader.class);
                    if (shareHead.ret == 0) {
                        return readHeader(messagePack, data, MsgShareRsp.class);
                    }
                    return shareHead;
                case 1049:
                    return readHeader(messagePack, data, MsgUnshareRsp.class);
                case 1051:
                    return readHeader(messagePack, data, MsgShareListRsp.class);
                case 1061:
                    return readHeader(messagePack, data, MsgForgetPassByEmailRsp.class);

                case 1086: // 返回设备是否连接在线（帐户登录时）
                case 1096: // app支付结果通知
                case 1109: // 拍照

                    // These ids are returned as the result header only, and no error text is
                    // looked up for them.
                    return messagePack.read(data, RspMsgHeader.class);
                case 1093:
                    return messagePack.read(data, MsgClientMagStatusListRsp.class);
                case 1088: // 返回设备下是否有绑定手机号码

                    return messagePack.read(data, MsgDeviceHasMobileRsp.class);
                case 1094:
                    return messagePack.read(data, MsgClientPushSimpleNotice.class);
                case 1070: // 获取呼叫目标列表

                    return readHeader(messagePack, data, MsgBellCallListRsp.class);
                case 1076:
                    return readHeader(messagePack, data, MsgEfamilyListRsp.class);

                case 1074: // 设置呼叫目标列表
                case 1072:

                    return readHeader(messagePack, data, MsgEfamlGetSetAlarmParent.class);
                case 1082: // 留言安全列表
                    return readHeader(messagePack, data, MsgEfamilyMsgSafeListRsp.class);
                case 1078: // 留言列表
                    return readHeader(messagePack, data, MsgEfamilyVoicemsgListRsp.class);
                case 1098: // 获取“呼叫设置”数据
                    return messagePack.read(data, MsgClientEfamlGetBellsRsp.class);
                case 1101: // 家庭成员，查询留言
                    return messagePack.read(data, MsgClientEfamlMsgListRsp.class);
                case 1103: // 设置防破拆／告警时间段
                    return messagePack.read(data, MsgClientMagSetWarnRsq.class);
                case 1105: // 获取防破拆／告警时间段
                    return messagePack.read(data, MsgClientMagGetWarnRsp.class);
                case 1117:
                    // The key field chooses the subclass: "tly" decodes MsgDevGYROCfgRspTly,
                    // "round" decodes MsgDevGYROCfgRspRound, and any other non-empty key returns
                    // null without logging.
                    MsgDevGYROCfgRspBase base = messagePack.read(data, MsgDevGYROCfgRspBase.class);
                    if (base != null && !TextUtils.isEmpty(base.key) ){
                        if(TextUtils.equals(base.key,"tly")) {
                            return messagePack.read(data, MsgDevGYROCfgRspTly.class);
                        }
                        if(TextUtils.equals(base.key,"round")){
                            return messagePack.read(data, MsgDevGYROCfgRspRound.class);
                        }
                        return null;
                    }else{
                        // A null base or an empty key is logged and falls through to the null
                        // return.
                        SLog.e("base is invalid");
                    }
                    return null;
                case 16005:
                    return messagePack.read(data, CheckCodeRsp.class);
                case 16017:
                    return messagePack.read(data, DeactivateCodeRsp.class);
                case 16015:
                    return messagePack.read(data, DeactivateAccountRsp.class);
                case 16201:
                    BindingDevNewRsp bdVirRsp = messagePack.read(data, BindingDevNewRsp.class);
                    return bdVirRsp;
                case 16205:
                    // Most 16xxx responses from here on use readHeader2, so their ret and error
                    // text come from BignumberRspMsgHeader; 16223 and 16607 below are decoded
                    // directly without an error text.
                    return readHeader2(messagePack, data, MsgSeqCidlistRsp.class);
                case 16221:
                    return readHeader2(messagePack, data, CheckCidVersionRsp.class);
                case 16219:
                    return readHeader2(messagePack, data, ClientSceneCidListRsp.class);

                case 16223:
                    ReportRandomRsp reportRandomRsp = messagePack.read(data, ReportRandomRsp.class);
                    return reportRandomRsp;
                case 16501:
                    // With BignumberRspMsgHeader as the target, a zero ret still decodes the
                    // buffer a second time into a new header object.
                    return readHeader2(messagePack, data, BignumberRspMsgHeader.class);
                case 16503:
                    return readHeader2(messagePack, data, MsgSeqEnableSceneRsp.class);
                case 16601:
                    return readHeader2(messagePack, data, MsgMsgCountRsp.class);
                case 16603:
                    return readHeader2(messagePack, data, MsgMsgListRsp.class);
                case 16605:
                    return readHeader2(messagePack, data, MsgMsgClearRsp.class);
                case 16607:
                    // Decoded directly, so ret is not mapped to an error text here.
                    return messagePack.read(data, BignumberRspMsgHeader.class);
                case 16609:
                    return readHeader2(messagePack, data, MsgMsgSystemRsp.class);
                case 16611:
                    return readHeader2(messagePack, data, MsgMsgDeleteRsp.class);
                case 17205: // 系统活动，云台机升级提示
                    return messagePack.read(data, AttributeRsp.class);
                case 17207:
                    return messagePack.read(data, AppversionRsp.class);
                case 20299:
                    return messagePack.read(data, ServerPushMsg.class);

                case 20006:
                    return messagePack.read(data, MsgpackMsg.MsgForwardData.class);
                case 20007:
                    return messagePack.read(data, MsgpackMsg.MsgForwardDataAck.class);
                case 20261:
                    return messagePack.read(data, UniversalMsg.Respone.class);
            }
        } catch (Exception e) {
            // head is null when the header itself failed to decode, so -1 is logged in place of
            // msgId; data is logged as an array reference, not its contents.
            SLog.e("msg pack is err: "+  (head == null ? -1 : head.msgId) + "," + data);
            SLog.e(e.toString());
        }
        // Reached for ids not in the switch and after any caught exception, so callers must handle
        // null.
        return null;
    }
}
