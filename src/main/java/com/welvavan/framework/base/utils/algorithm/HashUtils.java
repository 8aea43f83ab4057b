/*
 * Computes the MD5 digest of a string's UTF-8 bytes and renders it in lowercase hexadecimal.
 */
package com.welvavan.framework.base.utils.algorithm;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Hashes that name files after their source. */
public class HashUtils {
    private HashUtils() {
    }

    /** The MD5 of the text as 32 hex digits. */
    public static String hash(String text) {
        try {
            // A fixed UTF-8 encoding gives the same bytes, and so the same hash, whatever the
            // platform's default charset; a null text throws NullPointerException here.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // The checked exception is rewrapped as unchecked, so callers of hash need not handle
            // it.
            throw new IllegalStateException(e);
        }
    }
}
