/*
 * Computes MD5 digests as hex strings, either of a byte array or of a file's contents read in
 * 1024-byte chunks. The string helpers hash the text's bytes in the platform default charset, and
 * every method returns null when the digest cannot be made.
 */
package com.talririo.smart.base.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class MD5Util {

    /**
     * Each digest byte becomes two uppercase hex characters, high nibble first, so the 16-byte MD5
     * result gives 32 characters; for example byte 0x3C gives '3' then 'C'.
     */
    public static String MD5(byte[] btInput) {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5',
                '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        try {
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(btInput);
            byte[] md = mdInst.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // The byte is sign-extended to an int before the shift, so the mask keeps only the
                // high nibble: byte 0xF0 gives index 15, which is 'F'.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    public static String upperCaseMD5(String msg) {
        // A null msg throws here instead of returning null, and an empty string is still hashed.
        String md5msg = MD5(msg.getBytes());
        if (md5msg != null) {
            return md5msg.toUpperCase();
        }
        return null;
    }


    public static String lowerCaseMD5(String msg) {
        // Unlike upperCaseMD5, null or empty input returns null without hashing.
        if (TextUtils.isEmpty(msg)) {
            return null;
        }
        String md5msg = MD5(msg.getBytes());
        if (md5msg != null) {
            return md5msg.toLowerCase();
        }
        return null;
    }


    public static String getFileMD5(File file) {
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in=null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Only the len bytes just read are fed in, so a short final chunk adds no stale bytes
            // left in the buffer.
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
        // Signum 1 reads the digest as a positive number, as 32 lowercase hex digits.
        BigInteger bigInt = new BigInteger(1, digest.digest());
        return String.format("%032x", bigInt);
    }
}
