/*
 * Holds a pair of files in which the secondary file's text, "version#####checksum", describes the
 * primary file. load accepts that text only if ChecksumManager verifies the checksum against the
 * primary file, and only then fills version and checksum. On Android 14 and later, for apps
 * targeting it, load can also make the primary file read-only. checkFiles compares a candidate
 * pair with the stored pair, passing any file that differs to PluginFileHelper.verifyFile.
 */
package com.qq.ads.comm.managers.plugin;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;

public class PluginFileEntry {
    public int version;
    public String checksum;
    public String content;
    public final File primaryFile;
    public final File secondaryFile;

    public PluginFileEntry(File primary, File secondary) {
        this.primaryFile = primary;
        this.secondaryFile = secondary;
    }

    /**
     * Any Throwable from parsing, such as a null or "abc" argument, yields def.
     */
    public final int parseIntOr(String str, int def) {
        try {
            return Integer.parseInt(str);
        } catch (Throwable e) {
            return def; // default
        }
    }

    public String getChecksum() {
        return checksum;
    }

    public String getContent() {
        return content;
    }

    /**
     * Returns false if either file is missing, the text is empty, the split gives other than two
     * parts, verification fails, or anything throws. content is assigned before these checks, but
     * version and checksum change only after verification passes.
     */
    public boolean load(Context context, boolean updateReadOnly) {
        try {
            if (!(this.secondaryFile.exists() && this.primaryFile.exists())) {
                return false;
            }
            this.content = PluginFileHelper.readText(this.secondaryFile);
            if (TextUtils.isEmpty(this.content)) {
                return false;
            }

            // For example, "3#####abc" gives version 3 and checksum "abc". "x#####abc" still
            // loads, with version 0.
            final String[] strings = this.content.split("#####");
            if (strings.length != 2) {
                return false;
            }
            final String oldChecksum = strings[1];
            final int oldVersion = parseIntOr(strings[0], 0);
            if (!ChecksumManager.getInstance().verify(oldChecksum, this.primaryFile)) {
                return false;
            }
            this.checksum = oldChecksum;
            this.version = oldVersion;
            // Below API 34, or when the app targets below it, the file's permissions are left
            // alone and the load succeeds.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                return true;
            }
            if (context == null || context.getApplicationInfo() == null) {
                return true;
            }
            if (context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                return true;
            }
            if (updateReadOnly) {
                // A writable or executable file is made read-only and the result of setReadOnly is
                // returned. Otherwise the result depends on whether the file is readable.
                return this.primaryFile.canWrite() || this.primaryFile.canExecute() ? this.primaryFile.setReadOnly() : this.primaryFile.canRead();
            }
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Both files must match, either by equality or by verifyFile; a null argument always fails.
     */
    public boolean checkFiles(File primaryFile, File secondaryFile, Context context) {
        if (primaryFile == null || secondaryFile == null) {
            return false;
        }

        return (primaryFile.equals(this.primaryFile) || PluginFileHelper.verifyFile(this.primaryFile, primaryFile, context, true))
                && (secondaryFile.equals(this.secondaryFile) || PluginFileHelper.verifyFile(this.secondaryFile, secondaryFile, context, false));
    }

    public int getVersion() {
        return version;
    }
}
