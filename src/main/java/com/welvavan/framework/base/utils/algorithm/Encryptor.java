/*
 * Hashes a byte array with SHA-1 and returns the digest in lowercase hexadecimal.
 */
package com.welvavan.framework.base.utils.algorithm;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Names that hide their source: the SHA-1 of the bytes as 40 hex digits. */
public class Encryptor {
    private Encryptor() {
    }

    public static String encrypt(byte[] data) throws NoSuchAlgorithmException {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
            // Masking with 0xff turns a negative byte such as -1 into 255, so each byte prints as
            // exactly two digits ("ff").
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
