/*
 * Computes lowercase hexadecimal MD5 digests of files and UTF-8 strings. Both digest methods pass
 * the MessageDigest output to bytesToHex. That method formats each byte with byteToHex as two
 * characters from HEX_DIGITS, so a successful result is always 32 characters long.
 */
package com.qq.ads.comm.managers.plugin;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public class Md5Utils {
    public static final String[] HEX_DIGITS = { "0", "1", "2", "3", "4",
            "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

    /**
     * Adds 256 to a negative byte to bring it into 0..255, then splits it into two hex digits; for
     * example -1 becomes 255, which gives 15 and 15 and so "ff".
     */
    public static String byteToHex(byte b) {
        int b16 = b;
        if (b16 < 0) {
            b16 += 256;
        }
        int d1 = b16 / 16;
        int d2 = b16 % 16;
        return HEX_DIGITS[d1] + HEX_DIGITS[d2];
    }

    /**
     * Returns "" for a null or missing file, and for any exception while opening, reading or
     * hashing. The stream is closed in finally on every path.
     */
    public static String fileToMd5(File curFile) {
        if (curFile == null || !curFile.exists()) {
            return "";
        }
        FileInputStream fileinputstream = null;
        try {
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            fileinputstream = new FileInputStream(curFile);
            int i = 0;
            byte buf[] = new byte[1024 * 16];
            // Reads in 16 KB chunks and stops at end of stream, when read returns -1. Only the
            // bytes actually read are passed to update.
            while ((i = fileinputstream.read(buf)) > 0) {
                messagedigest.update(buf, 0, i);
            }
            return bytesToHex(messagedigest.digest());
        } catch (Exception e) {
            return "";
        } finally {
            if (fileinputstream != null) {
                try {
                    fileinputstream.close();
                } catch (Exception e) {
                    // do nothing
                }
            }
        }
    }

    /**
     * A null input makes new String throw inside the try; the exception is swallowed and null is
     * returned.
     */
    public static String stringToMd5(String input) {
        String s = null;
        try {
            s = new String(input);
            s = bytesToHex(MessageDigest.getInstance("MD5").digest(
                    s.getBytes("UTF-8")));
        } catch (Exception e) {
        }
        return s;
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            buffer.append(byteToHex(bytes[i]));
        }
        return buffer.toString();
    }
}
