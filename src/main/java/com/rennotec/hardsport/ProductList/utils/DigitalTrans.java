package com.rennotec.hardsport.ProductList.utils;

import com.rennotec.hardsport.ProductList.winer.DataProcessing;

import java.io.IOException;

/**
 * Short names for the hex helpers of {@link com.rennotec.hardsport.utils.DigitalTrans}.
 */
public class DigitalTrans {

    private DigitalTrans() {
    }

    /**
     * Text of the bytes a hex string stands for.
     */
    public static String a(String hex, int len) {
        return com.rennotec.hardsport.utils.DigitalTrans.hexStringToString(hex, len);
    }

    /**
     * Hex of a number, padded to an even length.
     */
    public static String a(long n) {
        return com.rennotec.hardsport.utils.DigitalTrans.algorismToHEXString(n);
    }

    /**
     * The number a hex string stands for.
     */
    public static int b(String hex) {
        return com.rennotec.hardsport.utils.DigitalTrans.hexStringToAlgorism(hex);
    }

    /**
     * Byte order reversed.
     */
    public static String d(String hex) {
        return com.rennotec.hardsport.utils.DigitalTrans.reverseHexHighTwoLow(hex);
    }

    /**
     * The bytes of the file at path.
     */
    public static byte[] f(String path) throws IOException {
        return com.rennotec.hardsport.utils.DigitalTrans.File2String(path);
    }

    /**
     * The IEEE-754 float whose 32 bits are the 8 hex digits, e.g. "3F800000" gives 1.0.
     */
    public static float g(String hex) {
        return DataProcessing.hexToUFloat(hex);
    }

    /**
     * CRC of the bytes a hex string stands for.
     */
    public static String h(String hex) {
        return com.rennotec.hardsport.utils.DigitalTrans.getAfterCrcData(hex);
    }
}
