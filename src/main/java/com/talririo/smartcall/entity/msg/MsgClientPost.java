/*
 * Wraps the device being bound and its target Wi-Fi in one Serializable object, so the steps can
 * hand it on as a single value.
 */
package com.talririo.smartcall.entity.msg;

import java.io.Serializable;

/**
 * What the binding steps hand on to each other.
 */
public class MsgClientPost {

    /**
     * The device being bound and the Wi-Fi it is to join (security as in ClientUDP.toSendWifi).
     */
    public static class ArrayObject implements Serializable {
        public String cid = "";
        public String sn = "";
        public String mac = "";
        public String alias = "";
        public String ssid = "";
        public String pwd = "";
        public int security;
        public String frequency = "";

        @Override
        public String toString() {
            // toString leaves out pwd, so printing the object never shows the Wi-Fi password.
            return "ArrayObject{cid='" + cid + "', sn='" + sn + "', mac='" + mac + "', alias='" + alias
                    + "', ssid='" + ssid + "', security=" + security + ", frequency='" + frequency + "'}";
        }
    }
}
