/*
 * Computes a file's MD5 by streaming its bytes through a MessageDigest in 8 KB chunks, then
 * hex-encoding the 16-byte digest into 32 characters.
 */
package com.rennotec.hardsport.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File digests.
 */
public class MD5Util {

    private MD5Util() {
    }

    /**
     * MD5 of the file's bytes as 32 lower-case hex digits.
     */
    public static String getMD5(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        // Try-with-resources closes the stream even when a read throws; the IOException still
        // reaches the caller.
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            // b & 0xFF gives the byte's unsigned value, e.g. -1 becomes 255 and prints ff; %02x
            // pads values below 16, e.g. 10 prints 0a, so every byte yields exactly two digits.
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }
}
