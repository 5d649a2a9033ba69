// Stand-in for the CS2 PPCS WiPN string cipher (com.ndt.ppcs_api.WiPN_StringEncDec, a JNI
// binding of the vendor's native library): here the "encryption" is a plain copy, so commands
// travel as readable text to the loopback push server of the NDT_API stand-in.
package com.ndt.ppcs_api;

/**
 * Copies a command into / out of a NUL-terminated buffer.
 */
public class WiPN_StringEncDec {

    /**
     * Copies src into dst (at most max - 1 bytes, then a NUL). Returns 0, or -1 when it does not
     * fit.
     */
    public int iPN_StringEnc(byte[] key, byte[] src, byte[] dst, int max) {
        return copy(src, dst, max);
    }

    /**
     * Copies src up to its first NUL into dst (at most max - 1 bytes, then a NUL).
     */
    public int iPN_StringDnc(byte[] key, byte[] src, byte[] dst, int max) {
        return copy(src, dst, max);
    }

    private static int copy(byte[] src, byte[] dst, int max) {
        int limit = Math.min(max, dst.length);
        int len = 0;
        while (len < src.length && src[len] != 0) len++;
        if (len > limit - 1) return -1;
        System.arraycopy(src, 0, dst, 0, len);
        dst[len] = 0;
        return 0;
    }
}
