/*
 * Hashes a temp file of known bytes and checks that getFileMD5 returns the full 32-digit lowercase
 * hex digest, which here begins with zeros.
 */
package com.talririo.smart.base.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class MD5UtilTest {

    /** A firmware file's md5 is compared with the published one: all 32 digits, leading zeros kept. */
    @Test
    public void fileMd5KeepsItsLeadingZeros() throws Exception {
        File file = File.createTempFile("firmware", ".bin");
        // Deleted when the JVM exits.
        file.deleteOnExit();
        Files.write(file.toPath(), "firmware 51".getBytes(StandardCharsets.UTF_8));
        assertEquals("00029b5b339fa2175e96cac5a31e71fd", MD5Util.getFileMD5(file));
    }
}
