/*
 * Checks a file against an expected MD5 text through one shared instance. A null checksum always
 * fails, and the text must exactly equal Md5Utils' output.
 */
package com.qq.ads.comm.managers.plugin;

import java.io.File;

public class ChecksumManager {
    private static final ChecksumManager INSTANCE = new ChecksumManager();

    public static ChecksumManager getInstance() {
        return INSTANCE;
    }

    public boolean verify(String checksum, File file) {
        return checksum != null && checksum.equals(Md5Utils.fileToMd5(file));
    }
}
