/*
 * Backs up local files to the user's cloud storage and restores them. Uploads zip a file, a
 * directory or a list of files, pass the archive to PayUtils for upload, then optionally delete
 * the inputs. Restores fetch the remote backup list through PayUtils, let the user pick one by
 * timestamp in a dialog, download it and extract it into a directory named after the archive. Both
 * directions first need a non-empty stored "supads.profile" preference; otherwise they open the
 * login dialog and stop. The work finishes inside PayUtils callbacks, so callers see the result
 * only through pull's callback or push's toast.
 */
package com.dorderix.supads.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Toast;

import com.dorderix.supads.activity.LoginDialog;
import com.dorderix.supads.activity.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudUtils {

    /**
     * Deletes depth-first, removing children before their directory because File.delete fails on a
     * non-empty directory. Null or missing files are ignored, and requireNonNull throws if
     * listFiles cannot read a directory.
     */
    public static void delete(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File f : Objects.requireNonNull(files)) {
                delete(f);
            }
        }
        file.delete();
    }

    /**
     * Restores one chosen backup into parent. The selected archive is downloaded as parent/<remote
     * file name> and unzipped beside itself. The archive is deleted when cleanup is true, and cb
     * receives the extracted directory, or null when extraction failed.
     */
    public static void pull(Activity activity, File parent, boolean cleanup, PayUtils.RunnableObject cb) {
        String profile = (String) PayUtils.getPreference(activity, "supads.profile", "");
        if (profile.isEmpty()) {
            LoginDialog.getInstance().show(activity, false, () -> PayUtils.fetchUserProfile(activity, null));
            PayUtils.showToast(activity, "请先登录账号", Toast.LENGTH_SHORT);
            return;
        }
        PayUtils.loadBackupFilesAsync(activity, arr -> {
            JSONArray array = (JSONArray) arr;
            Map<String, String> labels2names = new HashMap<>();
            Map<String, String> names2urls = new HashMap<>();
            SimpleDateFormat nameFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            SimpleDateFormat labelFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            for (int i = 0; i < array.length(); i++) {
                JSONObject fileInfo = array.optJSONObject(i);
                // Remote files with zero or unknown size are never offered for restore.
                if (fileInfo.optInt("file_size") <= 0) {
                    continue;
                }
                String name = fileInfo.optString("file_name");
                String url = fileInfo.optString("file_url");
                try {
                    // parse reads only the leading timestamp, so a trailing extension such as .zip
                    // is accepted. Names without that prefix throw and are skipped. The parsed
                    // instant is reformatted into the readable label shown in the list.
                    Date date = nameFormat.parse(name);
                    if (date != null) {
                        // Two backups from the same second share one label, and the later one in
                        // the array replaces the earlier.
                        labels2names.put(labelFormat.format(date), name);
                        names2urls.put(name, url);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // Both formats are zero-padded with the most significant field first, so sorting the
            // label strings in reverse puts the newest backup first.
            String[] labels = labels2names.keySet().toArray(new String[0]);
            // 按倒序排列
            Arrays.sort(labels, Collections.reverseOrder());
            // runOnUiThread puts the dialog on the UI thread, whichever thread delivers the list.
            activity.runOnUiThread(() -> {
                // Holds the checked row. It starts at 0, so confirming without touching the list
                // restores the newest backup.
                AtomicInteger index = new AtomicInteger();
                new AlertDialog.Builder(activity)
                        .setTitle("云备份列表: (" + labels.length + ")条")
                        .setSingleChoiceItems(labels, index.get(), (di, which) -> index.set(which))
                        .setPositiveButton("确定", (di, which) -> {
                            // 没有VIP权益，则提醒
                            if (MainActivity.popupVipDialog(activity)) {
                                return;
                            }
                            // With no backups, labels[0] would throw, so confirming does nothing.
                            if (labels.length == 0) {
                                return;
                            }
                            String fileLabel = labels[index.get()];
                            String fileName = labels2names.get(fileLabel);
                            String fileUrl = names2urls.get(fileName);
                            File target = new File(parent, fileName);
                            PayUtils.downloadFileAsync(activity, fileUrl, target, result -> {
                                // Unzipping must come before the cleanup delete because it reads
                                // target. It yields null if the download left no file.
                                File extracted = unzipFile(target);
                                if (cleanup) {
                                    delete(target);
                                }
                                if (cb != null) {
                                    cb.onResult(extracted);
                                }
                            });
                        })
                        .setNegativeButton("取消", null)
                        .show();
            });
        });
    }

    /**
     * Uploads one file or directory. The zip is written to cache, or beside target as <name>.zip
     * when cache is null. Nothing happens if target does not exist. The delete flags apply inside
     * the upload callback whatever the result.
     */
    public static void push(Activity activity, File target, File cache, boolean deleteTarget, boolean deleteCache) {
        if (!target.exists()) {
            return;
        }
        String profile = (String) PayUtils.getPreference(activity, "supads.profile", "");
        if (profile.isEmpty()) {
            LoginDialog.getInstance().show(activity, false, () -> PayUtils.fetchUserProfile(activity, null));
            PayUtils.showToast(activity, "请先登录账号", Toast.LENGTH_SHORT);
            return;
        }
        File file = zipFiles(target, cache);
        if (file == null) {
            PayUtils.showToast(activity, "云备份失败", Toast.LENGTH_SHORT);
            return;
        }
        PayUtils.uploadBackupAsync(activity, file, result -> {
            // The upload result must be a Boolean, or this cast throws.
            boolean success = (boolean) result;
            activity.runOnUiThread(() -> Toast.makeText(activity, success ? "云备份成功" : "云备份失败，请检查VIP权益或网络状态", Toast.LENGTH_SHORT).show());
            if (deleteTarget) {
                delete(target);
            }
            if (deleteCache) {
                delete(cache);
            }
        });
    }

    /**
     * Uses the default archive location and applies cleanup to target. Because delete(null)
     * returns at once, deleting the cache has no effect here.
     */
    public static void push(Activity activity, File target, boolean cleanup) {
        push(activity, target, null, cleanup, cleanup);
    }

    /**
     * Uploads several files flattened into one archive. Unlike the single-target form, it does not
     * check existence first. An empty array makes zipFiles return null, which shows the failure
     * toast.
     */
    public static void push(Activity activity, File[] targets, File cache, boolean deleteTargets, boolean deleteCache) {
        String profile = (String) PayUtils.getPreference(activity, "supads.profile", "");
        if (profile.isEmpty()) {
            LoginDialog.getInstance().show(activity, false, () -> PayUtils.fetchUserProfile(activity, null));
            PayUtils.showToast(activity, "请先登录账号", Toast.LENGTH_SHORT);
            return;
        }
        File file = zipFiles(targets, cache);
        if (file == null) {
            PayUtils.showToast(activity, "云备份失败", Toast.LENGTH_SHORT);
            return;
        }
        PayUtils.uploadBackupAsync(activity, file, result -> {
            boolean success = (boolean) result;
            activity.runOnUiThread(() -> Toast.makeText(activity, success ? "云备份成功" : "云备份失败，请检查VIP权益或网络状态", Toast.LENGTH_SHORT).show());
            if (deleteTargets) {
                for (File f : targets) {
                    delete(f);
                }
            }
            if (deleteCache) {
                delete(cache);
            }
        });
    }

    private static File unzipFile(File file) {
        // Extracts into the directory that holds the archive.
        return unzipFile(file.getParentFile(), file);
    }

    /**
     * Returns the output directory even when no entry was written. Returns null if the archive is
     * missing or any read or write fails, and files written before such a failure stay on disk.
     */
    private static File unzipFile(File parent, File file) {
        if (!file.exists()) {
            return null;
        }

        String name = file.getName();
        // The archive name must contain a dot; for example, "backup.zip" gives the output
        // directory "backup".
        String label = name.substring(0, name.lastIndexOf('.'));
        // Output directory
        File output = new File(parent, label);

        try (InputStream fis = new FileInputStream(file);
             ZipInputStream zis = new ZipInputStream(fis)) {
            ZipEntry zipEntry = zis.getNextEntry();

            byte[] buffer = new byte[2048];

            while (zipEntry != null) {
                if (!zipEntry.isDirectory()) { // 排除文件夹
                    // Entry names may include subdirectories. The check below appends a separator
                    // so that a sibling path such as "backup2" does not count as inside "backup".
                    File newFile = new File(output, zipEntry.getName());

                    // 跳过指向解压目录之外的条目
                    if (newFile.getCanonicalPath().startsWith(output.getCanonicalPath() + File.separator)) {
                        if (!newFile.getParentFile().exists()) { // 若父目录不存在则创建
                            newFile.getParentFile().mkdirs();
                        }

                        try (OutputStream fileOutputStream = new FileOutputStream(newFile)) {
                            int len;
                            // read returns -1 at the end of the current entry, not the whole
                            // archive, so each file gets only its own bytes.
                            while ((len = zis.read(buffer)) != -1) {
                                fileOutputStream.write(buffer, 0, len);
                            }
                        }
                    }
                }

                zipEntry = zis.getNextEntry();
            }

            zis.close();
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return output;
    }

    /**
     * Zips a file or directory recursively. Entry paths are relative to source, so source's own
     * name does not appear inside the archive. On any exception the partial target is deleted and
     * null is returned.
     */
    private static File zipFiles(File source, File target) {
        String parentPath = source.getParent();
        String name = source.getName();
        if (target == null) {
            target = new File(parentPath, name + ".zip");
        }

        try (ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(target))) {
            zipFiles(parentPath + File.separator + name, "", zipOutputStream);
            zipOutputStream.finish();
            zipOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            target.delete();
            return null;
        }
        return target;
    }

    /**
     * Writes each regular file as a top-level entry named by its file name and skips directories.
     * The default archive is backup.zip in the first file's parent. Two inputs with the same name
     * make ZipOutputStream throw a duplicate-entry ZipException, so null is returned.
     */
    private static File zipFiles(File[] inputFiles, File zipFile) {
        if (inputFiles.length == 0) {
            return null;
        }
        File parent = inputFiles[0].getParentFile();
        if (zipFile == null) {
            zipFile = new File(parent, "backup.zip");
        }
        try {
            // Create a new ZipOutputStream
            ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));

            // Iterate over each file and add to the zip
            for (File file : inputFiles) {
                if (file.isFile()) {
                    String fileName = file.getName();
                    ZipEntry zipEntry = new ZipEntry(fileName);
                    FileInputStream fis = new FileInputStream(file);
                    zos.putNextEntry(zipEntry);

                    byte[] bytes = new byte[2048];
                    int length;
                    while ((length = fis.read(bytes)) >= 0) {
                        zos.write(bytes, 0, length);
                    }
                    fis.close();

                    zos.closeEntry();
                }
            }

            // Complete the ZIP file
            zos.finish();
            zos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return zipFile;
    }


    /**
     * 递归压缩文件夹
     *
     * @param srcRootDir 压缩文件夹的根目录
     * @param file       当前递归压缩的文件或目录的相对路径
     * @param zos        压缩文件存储对象
     */
    private static void zipFiles(String srcRootDir, String file, ZipOutputStream zos) throws IOException {
        // The first call passes an empty relative path, which resolves to srcRootDir itself. Files
        // become entries named by their relative path, and empty directories produce no entry.
        File currentFile = new File(srcRootDir, file);
        boolean isFile = currentFile.isFile();
        if (isFile) {
            ZipEntry entry = new ZipEntry(file);
            FileInputStream fi = new FileInputStream(currentFile);
            zos.putNextEntry(entry);

            byte[] bytes = new byte[2048];
            int length;
            while ((length = fi.read(bytes)) >= 0) {
                zos.write(bytes, 0, length);
            }
            fi.close();

            zos.closeEntry();
        } else if (currentFile.isDirectory()) {
            //列出目录中的所有文件并转为String类型的数组
            String[] fileList = currentFile.list();
            for (String fileName : Objects.requireNonNull(fileList)) {
                // Relative paths grow one level per call; for example, "a" then "a/b.txt", joined
                // with File.separator.
                String subfile = (file.isEmpty() ? "" : file + File.separator) + fileName;
                zipFiles(srcRootDir, subfile, zos);
            }
        }
    }

}
