/*
 * Static helpers that decode and sort notifications from AppMsgManager. parseNotification looks up
 * a class for the message id in MsgTypeMap, unpacks the raw bytes into it and, for a nonzero code,
 * sets a description from an error table. The other methods test the id, the payload type or the
 * decoded state.
 */
package com.talririo.smartcall.utils;

import android.text.TextUtils;

import com.talririo.publicApi.MsgPackUtils;
import com.talririo.publicApi.MsgpackMsg;

public class MsgpackNotificationHelper {
	/**
	 * Changes the given object in place and returns it; a null notification or a null payload
	 * comes back untouched.
	 */
	public static AppMsgManager.MsgpackNotification parseNotification(
			AppMsgManager.MsgpackNotification notification) {
		if (notification != null && notification.getNotification() != null) {
			// step 1, unpack msg
			Class type = MsgTypeMap.getMsgType(notification.msgId());
			// With no class mapped for the id, nothing is unpacked or described and the call
			// returns early, passing false where a successful unpack passes true.
			if (type == null) {
				notification.setNotification(notification, false);
				return notification;
			}
			Object obj = MsgPackUtils.unpackNoThrow(
					notification.msgBytes(), type);
			Class msgPackClsType = notification.getNotification()
				.getClass();
			// The unpacked object replaces the payload only if it is an instance of the current
			// payload's class, so the payload's runtime type never changes here; a null result
			// changes nothing.
			if (obj != null &&
				msgPackClsType.isAssignableFrom(obj.getClass())) {
				notification.setNotification(obj, true);
			}
			// step 2, get format string
			if (notification.msgCode() != 0) {
				String[] errList = MsgTypeMap.getErrorMsgString();
				// The error table is indexed by code plus one. For code 3, formatId is 4 and
				// errList[4] is used if the table has at least five entries; for code -1, formatId
				// is 0, fails the > 0 test, and ErrorCodeUtils supplies the text.
				int formatId  = notification.msgCode() + 1;
				String errFormat;
				if (formatId < errList.length && formatId > 0) {
					errFormat =
							errList[notification.msgCode() + 1];
				} else {
					errFormat =
							ErrorCodeUtils.errorCodeToString(
									notification.msgCode());
				}
			// step 3, fill in description
				if (!TextUtils.isEmpty(errFormat)) {
					// An empty format leaves any earlier description in place.
					notification.setDescription(errFormat);
				}
			}
		}
		return notification;
	}

	/**
	 * Passes only a payload that was decoded, carries code 0, has a mapped class, and whose
	 * runtime class is that class or a subclass of it.
	 */
	public static boolean isSafe(AppMsgManager.MsgpackNotification notification){
		if (notification != null && notification.getNotification() != null) {
			if (!notification.msgDecoded() || notification.msgCode() != 0) {
				return false;
			}
			Class type = MsgTypeMap.getMsgType(notification.msgId());
			if (type == null) {
				return false;
			}

			Class msgPackClsType = notification.getNotification().getClass();
			return type.isAssignableFrom(msgPackClsType);
		}
		return false;
	}

	public static boolean isDpMessage(AppMsgManager.MsgpackNotification msg){
		int msgId = msg.msgId();

		// Fixed set of seven ids; a null msg throws NullPointerException.
		return msgId == 20201 ||
				msgId == 20225 ||
				msgId == 20224 ||
				msgId == 20203 ||
				msgId == 20261 ||
				msgId == 20205 ||
				msgId == 20209;
	}

	public static boolean isCallbackMessage(AppMsgManager.MsgpackNotification msg){
		return msg.getNotification() instanceof MsgpackMsg.MsgHeader;
	}

	/**
	 * Pushes the server sends on its own: device events (1066), bell presses (16) and calls (29).
	 */
	public static boolean isNotifyMessage(AppMsgManager.MsgpackNotification msg)
	{
		return msg.msgId() == 1066 || msg.msgId() == 16 || msg.msgId() == 29;
	}


	/**
	 * Decides by payload alone: any notification with a null payload counts, whatever its id.
	 */
	public static boolean isReportMessage(AppMsgManager.MsgpackNotification msg){
		return msg.getNotification() == null;
	}

	/**
	 * Takes a bare id rather than a notification, and tests it against a fixed set of seven ids.
	 */
	public static boolean isSceneSerialMessage(int msgId) {
		return msgId == 1029 ||
				msgId == 16205 ||
				msgId == 16219 ||
				msgId == 1033 ||
				msgId == 16503 ||
				msgId == 1031 ||
				msgId == 16501;
	}


	/**
	 * The cid comes only from a payload that implements MsgTypeMap.CidAware; any other payload, or
	 * none, gives null.
	 */
	public static String getCidFromNotification(AppMsgManager.MsgpackNotification msg) {
		Object response = msg.getNotification();
		if(response instanceof MsgTypeMap.CidAware) {
			return ((MsgTypeMap.CidAware) response).cid();
		}
		return null;
	}

}
