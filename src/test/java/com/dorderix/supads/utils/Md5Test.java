/*
 * Checks that MD5Util and the plugin's Md5Utils give the same lower-case hex MD5 of "abc", both
 * from the string and from a file holding those bytes. It also checks that fileToMd5 returns an
 * empty string, rather than throwing, for a file that does not exist.
 */
package com.dorderix.supads.utils;

import static org.junit.Assert.assertEquals;

import com.qq.ads.comm.managers.plugin.Md5Utils;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

public class Md5Test {

    @Test
    public void bothHashersGiveTheMd5OfTheText() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.md5("abc", "UTF-8"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.stringToMd5("abc"));
        File file = File.createTempFile("md5", ".txt");
        Files.write(file.toPath(), "abc".getBytes("UTF-8"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.fileToMd5(file));
        assertEquals("", Md5Utils.fileToMd5(new File(file.getPath() + ".missing")));
    }
}
