// Stand-in for the key holder of the TOCO push SDK (com.ixretro.tocopush.TOCOPush, vendor-only):
// the real one hands out the vendor's PPCS init strings, AES keys and server DIDs. These values
// only have to match what the NDT/DPS stand-ins (com.ndt.ppcs_api, com.dps.ppcs_api) accept.
package com.ixretro.tocopush;

/**
 * PPCS init strings and keys of the two server groups (TOSEE "EE", TOUSA "SA"), the DPS settings
 * and the app name sent with each subscription.
 */
public class TOCOPush {

    /** DPS init string. */
    public static String getDEES() {
        return "DPS-STANDIN-INIT";
    }

    /** DPS port. */
    public static int getDP() {
        return 32108;
    }

    /** DPS key. */
    public static String getDEEK() {
        return "DPS-STANDIN-KEY";
    }

    /** NDT init string of the TOSEE group. */
    public static String getIEES() {
        return "NDT-STANDIN-TOSEE";
    }

    /** NDT AES-128 key of the TOSEE group. */
    public static String getAEE128K() {
        return "0123456789ABCDEF";
    }

    /** NDT init string of the TOUSA group. */
    public static String getISAS() {
        return "NDT-STANDIN-TOUSA";
    }

    /** NDT AES-128 key of the TOUSA group. */
    public static String getASA128K() {
        return "FEDCBA9876543210";
    }

    /** Command encryption key of the TOSEE group. */
    public static String getGEEEDK() {
        return "TOSEE-EDK";
    }

    /** Command encryption key of the TOUSA group. */
    public static String getGSAEDK() {
        return "TOUSA-EDK";
    }

    /** Query-server DIDs of the TOSEE group. */
    public static String[] getQEED() {
        return new String[]{"TOSEEQS-000001-AAAAA"};
    }

    /** Query-server DIDs of the TOUSA group. */
    public static String[] getQSAD() {
        return new String[]{"TOUSAQS-000001-AAAAA"};
    }

    /** NDT send mode. */
    public static int getMD() {
        return 0;
    }

    /** App name the push server knows this app by. */
    public static String getADN() {
        return "smartcall";
    }
}
