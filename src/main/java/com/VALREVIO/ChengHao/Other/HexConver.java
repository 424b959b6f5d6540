package com.VALREVIO.ChengHao.Other;

/**
 * Conversions between bytes, hex strings and binary strings used to read and build frames.
 */
public class HexConver {

    /**
     * Two upper-case hex digits a byte, no separators.
     */
    public static String bytesToString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // Masking gives 0 to 255, so a negative byte prints as two digits: (byte) 0x9b is
            // -101, becomes 155, and prints "9B".
            builder.append(String.format("%02X", b & 0xff));
        }
        return builder.toString();
    }

    /**
     * Binary digits of the hex value, left-padded with zeros to at least length digits.
     */
    public static String hexadecimalToBinary(String hex, int length) {
        // parseInt throws NumberFormatException on non-hex text or a value above
        // Integer.MAX_VALUE.
        return intToBinary(Integer.parseInt(hex, 16), length);
    }

    public static String intToBinary(int value, int length) {
        return pad(Integer.toBinaryString(value), length);
    }

    public static String intToHexadecimal(int value, int length) {
        // The digits are lower case, unlike bytesToString. A negative value gives eight digits of
        // its two's complement.
        return pad(Integer.toHexString(value), length);
    }

    /**
     * Unsigned 16-bit value of a big-endian byte pair.
     */
    public static int byteToInt(byte high, byte low) {
        // Example: 0x01 and 0x2C give 256 + 44 = 300.
        return (high & 0xff) << 8 | (low & 0xff);
    }

    private static String pad(String digits, int length) {
        StringBuilder builder = new StringBuilder();
        // Pads only; digits longer than length are kept whole, never cut.
        for (int i = digits.length(); i < length; i++) {
            builder.append('0');
        }
        return builder.append(digits).toString();
    }
}
