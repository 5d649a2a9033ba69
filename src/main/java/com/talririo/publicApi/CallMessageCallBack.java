/*
 * Holds the message kinds the lower layer reports to the UI; because the value is the ordinal,
 * inserting or reordering constants changes every later value.
 */
package com.talririo.publicApi;

public class CallMessageCallBack {

    /**
     * 底层上报给界面的消息类型，序号就是上报的类型值
     */
    public enum MSG_TO_UI {
        RESOLVE_SERVER_FAILED,
        CONNECT_SERVER_FAILED,
        CONNECT_SERVER_SUCCESS,
        SERVER_DISCONNECTED,
        MSGPACK_MESSAGE,
        /** 对端断开，数据为原因码 100-103 */
        RECV_DISCONN,
        TRANSPORT_FAILED,
        /** 视频分辨率，数据为 "宽x高" */
        NOTIFY_RESOLUTION,
        /** 视频统计，数据为 "帧率x码率" */
        NOTIFY_RTCP
    }
}
