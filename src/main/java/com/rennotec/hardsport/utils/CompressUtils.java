package com.rennotec.hardsport.utils;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

/**
 * Compression of the file packets sent to the band.
 */
public class CompressUtils {

    private CompressUtils() {
    }

    /**
     * The bytes deflated in zlib format (java.util.zip.Deflater, default level).
     */
    public static byte[] compress(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
        byte[] buffer = new byte[1024];
        while (!deflater.finished()) {
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        return out.toByteArray();
    }
}
