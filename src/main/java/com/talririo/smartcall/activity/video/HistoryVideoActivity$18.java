package com.talririo.smartcall.activity.video;

import com.talririo.publicApi.CallMessageCallBack;

class HistoryVideoActivity$18 {
    /**
     * Maps each MSG_TO_UI ordinal to a case number for a switch; slots left at 0 match no case, so
     * an unknown constant falls to the default branch.
     */
    static final int[] $SwitchMap$com$talririo$publicApi$CallMessageCallBack$MSG_TO_UI = new int[CallMessageCallBack.MSG_TO_UI.values().length];

    static {
        // Each entry sits in its own try so a constant missing from the runtime enum
        // (NoSuchFieldError) skips only that entry and keeps the rest.
        try {
            $SwitchMap$com$talririo$publicApi$CallMessageCallBack$MSG_TO_UI[CallMessageCallBack.MSG_TO_UI.CONNECT_SERVER_FAILED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$talririo$publicApi$CallMessageCallBack$MSG_TO_UI[CallMessageCallBack.MSG_TO_UI.RESOLVE_SERVER_FAILED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$talririo$publicApi$CallMessageCallBack$MSG_TO_UI[CallMessageCallBack.MSG_TO_UI.SERVER_DISCONNECTED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$talririo$publicApi$CallMessageCallBack$MSG_TO_UI[CallMessageCallBack.MSG_TO_UI.NOTIFY_RESOLUTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$talririo$publicApi$CallMessageCallBack$MSG_TO_UI[CallMessageCallBack.MSG_TO_UI.RECV_DISCONN.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$talririo$publicApi$CallMessageCallBack$MSG_TO_UI[CallMessageCallBack.MSG_TO_UI.MSGPACK_MESSAGE.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$talririo$publicApi$CallMessageCallBack$MSG_TO_UI[CallMessageCallBack.MSG_TO_UI.NOTIFY_RTCP.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
    }

    HistoryVideoActivity$18() {
    }
}
