package com.rennotec.hardsport.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

/**
 * Hex, number and frame helpers for the band protocol. Hex output is upper case; hex input may be
 * either case. Multi-byte values on the wire are little-endian (see reverseHexHighTwoLow).
 */
public class DigitalTrans {

    private DigitalTrans() {
    }

    /**
     * A 16-byte command frame: the command byte, the 14 data bytes, then one checksum byte, the
     * low byte of the sum of every byte before it. E.g. "FF" + "6666" + 24 zeros gives
     * "FF6666000000000000000000000000CB".
     */
    public static String getODMCommand(String cmd, String data) {
        String frame = (cmd + data).toUpperCase(Locale.US);
        return frame + algorismToHEXString(sum(hex2byte(frame)) & 0xFF, 2);
    }

    /**
     * The same frame as getODMCommand.
     */
    public static String getZnsbCommand(String cmd, String data) {
        return getODMCommand(cmd, data);
    }

    /**
     * CRC-16/MODBUS (poly 0xA001 reflected, init 0xFFFF) of the bytes the hex stands for, as 4 hex
     * digits, low byte first: "00" gives "BF40", no data gives "FFFF".
     */
    public static String getAfterCrcData(String hex) {
        return getAfterCrcData(hex2byte(hex));
    }

    public static String getAfterCrcData(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return reverseHexHighTwoLow(algorismToHEXString(crc, 4));
    }

    /**
     * Sum of all bytes, kept to 16 bits, as 4 hex digits, low byte first.
     */
    public static String odmCheckSum(byte[] data) {
        return reverseHexHighTwoLow(algorismToHEXString(sum(data) & 0xFFFF, 4));
    }

    private static int sum(byte[] data) {
        int sum = 0;
        for (byte b : data) {
            sum += b & 0xFF;
        }
        return sum;
    }

    /**
     * Two decimal digits, e.g. 7 gives "07": the band reads clock fields as decimal digits.
     */
    public static String formatData(int n) {
        return String.format(Locale.US, "%02d", n);
    }

    /**
     * Reverses the byte order of a hex string, e.g. "12345678" gives "78563412".
     */
    public static String reverseHexHighTwoLow(String hex) {
        StringBuilder sb = new StringBuilder();
        for (int i = hex.length(); i >= 2; i -= 2) {
            sb.append(hex, i - 2, i);
        }
        return sb.toString();
    }

    /**
     * Hex of n, padded with a leading zero to an even length. A negative n gives its 64-bit two's
     * complement, so its last two digits are still its low byte.
     */
    public static String algorismToHEXString(long n) {
        String hex = Long.toHexString(n).toUpperCase(Locale.US);
        return hex.length() % 2 == 0 ? hex : "0" + hex;
    }

    /**
     * Hex of n padded with zeros to width digits; a negative n is taken to width digits of its
     * two's complement, e.g. -1 at width 8 gives "FFFFFFFF".
     */
    public static String algorismToHEXString(long n, int width) {
        if (n < 0 && width < 16) {
            n &= (1L << (width * 4)) - 1;
        }
        StringBuilder hex = new StringBuilder(Long.toHexString(n).toUpperCase(Locale.US));
        while (hex.length() < width) {
            hex.insert(0, '0');
        }
        return hex.toString();
    }

    /**
     * The number a hex string stands for; 8 digits above 7FFFFFFF come back negative.
     */
    public static int hexStringToAlgorism(String hex) {
        return (int) Long.parseLong(hex, 16);
    }

    /**
     * Text of the UTF-8 bytes a hex string stands for, reading len hex digits per byte.
     */
    public static String hexStringToString(String hex, int len) {
        byte[] bytes = new byte[hex.length() / len];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * len, i * len + len), 16);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Binary digits of a hex string, 8 per byte, e.g. "03" gives "00000011".
     */
    public static String hexStringToBinary(String hex) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 2 <= hex.length(); i += 2) {
            sb.append(decimal2binary(Integer.parseInt(hex.substring(i, i + 2), 16), 8));
        }
        return sb.toString();
    }

    /**
     * Binary digits of n, padded with zeros to width digits.
     */
    public static String decimal2binary(int n, int width) {
        StringBuilder bin = new StringBuilder(Integer.toBinaryString(n));
        while (bin.length() < width) {
            bin.insert(0, '0');
        }
        return bin.toString();
    }

    /**
     * Hex of a binary string, two hex digits per 8 bits, e.g. "01111111" gives "7F".
     */
    public static String binaryString2hexString(String bin) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 8 <= bin.length(); i += 8) {
            sb.append(algorismToHEXString(Integer.parseInt(bin.substring(i, i + 8), 2), 2));
        }
        return sb.toString();
    }

    /**
     * Hex of each character's ASCII code, e.g. "en" gives "656E".
     */
    public static String StringToAsciiString(String text) {
        return byteArrHexToString(text.getBytes(StandardCharsets.US_ASCII));
    }

    public static String byteArrHexToString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    public static byte[] hex2byte(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * count bytes of src from begin.
     */
    public static byte[] subBytes(byte[] src, int begin, int count) {
        byte[] bytes = new byte[count];
        System.arraycopy(src, begin, bytes, 0, count);
        return bytes;
    }

    /**
     * first followed by second.
     */
    public static byte[] unitByteArray(byte[] first, byte[] second) {
        byte[] bytes = new byte[first.length + second.length];
        System.arraycopy(first, 0, bytes, 0, first.length);
        System.arraycopy(second, 0, bytes, first.length, second.length);
        return bytes;
    }

    /**
     * The bytes of the file at path.
     */
    public static byte[] File2String(String path) throws IOException {
        return Files.readAllBytes(new File(path).toPath());
    }
}
