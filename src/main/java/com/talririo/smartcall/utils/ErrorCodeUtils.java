/*
 * Turns server response codes into user-facing results: bind-failure dialogs that close the
 * calling screen, and localized strings for login, SMS and password errors. The msgpack helpers
 * decode a response header to pull out its ret code or its callee. They try BignumberRspMsgHeader
 * first and RspMsgHeader second, and fall back to a fixed value when neither parses. The dialogs
 * come from getDialog and show a single OK button that cannot be bypassed.
 */
package com.talririo.smartcall.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.talririo.jiafeigou.R;
import com.talririo.publicApi.MsgPackUtils;
import com.talririo.smartcall.entity.msg.BignumberRspMsgHeader;
import com.talririo.smartcall.entity.msg.RspMsgHeader;

public class ErrorCodeUtils {

    /**
     * context must be an Activity, since each OK button casts it in order to finish it. Codes
     * other than 200, 201 and 204 show nothing.
     */
    public static void dealBindErrorCode(final Context context, int code, String oldCallId) {

        switch (code) {
            case 200:
                final NotifyDialog ndir = getDialog(context, R.string.OK);
                ndir.show(context.getString(R.string.RET_EBINDCID_NOT_EXIST), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ndir.dismiss();
                        ((Activity) context).finish();
                    }
                }, null);
                // Only code 200 also posts a feedback log, tagged with the first entry of the
                // feedback_id array.
                PostLogUtil.postLog(context, "MAC地址冲突/CID重复",
                        context.getResources().getIntArray(R.array.feedback_id)[0]);
                break;
            case 201:
                final NotifyDialog ndi = getDialog(context, R.string.OK);
                ndi.show(context.getString(R.string.RET_EBINDCID_BINDING), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ndi.dismiss();
                        ((Activity) context).finish();
                    }
                }, null);
                break;

            case 204:
                // Code 204 shows a dialog only when oldCallId is non-empty; the id is inserted
                // into the message text.
                if (!TextUtils.isEmpty(oldCallId)) {
                    final NotifyDialog ndir2 = getDialog(context, R.string.OK);
                    ndir2.show(context.getString(R.string.OUTDOOR_CHOOSE_OTHER_CONNECTED, oldCallId), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ndir2.dismiss();
                            ((Activity) context).finish();
                        }
                    }, null);
                }
                break;
        }


    }

    /**
     * Both buttons get the same text and the negative button is hidden, so one button remains.
     * Back presses and outside touches cannot cancel the dialog, so the button is the only way to
     * close it.
     */
    private static NotifyDialog getDialog(Context context, int negString) {
        NotifyDialog ndi = new NotifyDialog(context);
        ndi.setCanceledOnTouchOutside(false);
        ndi.setCancelable(false);
        ndi.setButtonText(negString, negString);
        ndi.hideNegButton();
        return ndi;

    }


    /**
     * If neither header type can be unpacked, 122 is returned, the same value errorCodeToString
     * maps to null.
     */
    public static int parseRetCodeFromMsgpack(byte[] msgpackBody) {
        BignumberRspMsgHeader eris = MsgPackUtils.unpackNoThrow(msgpackBody, BignumberRspMsgHeader.class);
        if (eris != null)
            return eris.ret;

        RspMsgHeader msg = MsgPackUtils.unpackNoThrow(msgpackBody, RspMsgHeader.class);
        if (msg != null)
            return msg.ret;

        return 122;
    }


    /**
     * Uses the same two-step decoding as parseRetCodeFromMsgpack and returns an empty string if
     * neither header type parses.
     */
    public static String parseSessionFromMsgpack(byte[] msgpackBody) {
        BignumberRspMsgHeader eris = MsgPackUtils.unpackNoThrow(msgpackBody, BignumberRspMsgHeader.class);
        if (eris != null)
            return eris.callee;

        RspMsgHeader msg = MsgPackUtils.unpackNoThrow(msgpackBody, RspMsgHeader.class);
        if (msg != null)
            return msg.callee;

        return "";
    }

    /**
     * The grouped codes and any unlisted code return null, so callers must handle null. The mapped
     * codes need ContextUtils.getContext() to be available.
     */
    public static String errorCodeToString(int errorCode) {
        switch (errorCode) {
            case 11:
            case 122:
            case 123:
            case 124:
            case 160:
            case 162:
            case 163:
            case 182:
            case 183:
                break;
            case 180:
                return ContextUtils.getContext().getString(R.string.RET_ELOGIN_VCODE_ERROR);
            case 161:
                return ContextUtils.getContext().getString(R.string.RET_ELOGIN_ERROR);
            case 200:
                return ContextUtils.getContext().getString(R.string.RET_EBINDCID_NOT_EXIST);
            case 188:
                return ContextUtils.getContext().getString(R.string.PHONE_NUMBER_2);
            case 181:
                return ContextUtils.getContext().getString(R.string.RET_ESMS_CODE_TIMEOUT);
            case 184:
                return ContextUtils.getContext().getString(R.string.RET_ECHANGEPASS_SAME);
            case 185:
                return ContextUtils.getContext().getString(R.string.RET_ECHANGEPASS_OLDPASS_ERROR);
            default:
                break;
        }
        return null;
    }
}
