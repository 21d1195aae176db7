/*
 * Derives a fixed-length fingerprint from a string by appending a constant and taking the MD5 of
 * the UTF-8 bytes.
 */
package com.elnevo.jiuqgz.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
    private static final String SALT = "jiuqgz_device";

    // 加盐后的 32 位小写 MD5
    public static String encryptInfoWithSalt(String info) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((info + SALT).getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0–255, and %02x keeps a leading zero. So
                // byte 0x0a becomes 0a, and each of the 16 bytes gives exactly two characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
