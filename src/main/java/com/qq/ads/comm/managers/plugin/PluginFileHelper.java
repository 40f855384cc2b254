package com.qq.ads.comm.managers.plugin;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class PluginFileHelper {

    public static String readText(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    // The copy stands for the expected file when both exist and hold the same bytes (by MD5) or the same text
    public static boolean verifyFile(File expected, File actual, Context context, boolean checkMd5) {
        if (!expected.exists() || !actual.exists()) {
            return false;
        }
        if (checkMd5) {
            return Md5Utils.fileToMd5(expected).equals(Md5Utils.fileToMd5(actual));
        }
        String text = readText(expected);
        return text != null && text.equals(readText(actual));
    }
}
