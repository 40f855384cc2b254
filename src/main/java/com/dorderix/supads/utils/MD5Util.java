/*
 * Computes MD5 digests of strings and renders bytes as lowercase hexadecimal text.
 */
package com.dorderix.supads.utils;

import java.security.MessageDigest;

public class MD5Util {

    /**
     * 转换字节数组为16进制字串
     */
    public static String toHex(byte[] b) {
        // Each byte adds exactly two characters, so a 16-byte MD5 digest gives 32 characters.
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            buf.append(byteToHex(b[i]));
        }
        return buf.toString();
    }

    /**
     * 将字节转换为16进制字串的方法
     */
    public static String byteToHex(byte b) {
        // Java bytes are signed, so negatives are shifted into 0..255. For example, -1 becomes
        // 255, giving d1 15 and d2 15, which is "ff".
        int n = b;
        if (n < 0) {
            n = 256 + n;
        }
        int d1 = n / 16;
        int d2 = n % 16;
        return HEX_DIGITS[d1] + HEX_DIGITS[d2];
    }

    public static final String[] HEX_DIGITS = {"0", "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};

    /**
     * 将字符串中的字符，按照md5算法，进行摘要算法。
     *
     * @param charsetname origin从字符变成字节的编码
     */
    public static String md5(String origin, String charsetname) {
        String resultString = null;
        try {
            resultString = origin;
            MessageDigest md = MessageDigest.getInstance("MD5");
            // A null or empty charset name encodes with the platform default charset.
            if (charsetname == null || "".equals(charsetname))
                resultString = toHex(md.digest(resultString.getBytes()));
            else
                resultString = toHex(md.digest(resultString
                        .getBytes(charsetname)));
        } catch (Exception exception) {
            // Any failure, including an unknown charset or a null origin, returns null instead of
            // throwing.
            resultString = null;
        }
        return resultString;
    }
}
