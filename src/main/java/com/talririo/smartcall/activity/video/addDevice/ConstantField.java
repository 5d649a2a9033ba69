package com.talririo.smartcall.activity.video.addDevice;

/**
 * Values the add-device screens share.
 */
public class ConstantField {
    /** How the user last chose to add: 1 one of the new menu's ways, 2 the classic model list. */
    public static int CONNECT_TYPE;
}
