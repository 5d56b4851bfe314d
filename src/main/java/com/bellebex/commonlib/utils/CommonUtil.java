/*
 * Holds general Android helpers: reading and writing plain clipboard text, copying an image from
 * the app sandbox into the shared picture gallery, splitting semicolon-separated URLs, stripping
 * whitespace, checking for digit strings, and firing a group-join intent. Image saving depends on
 * the API level. API 29 and up inserts a pending MediaStore row and streams the bytes into it.
 * Older versions copy the file into Pictures/<package name> and broadcast a media scan. The image
 * and intent helpers catch their exceptions and report failure as false.
 */
package com.bellebex.commonlib.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * description: 通用的一些拓展
 */
public class CommonUtil {

    public static String getClipboardText(Activity activity) {
        ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // requireNonNull throws if the system reports a primary clip but no description. Only
        // plain-text clips are read, and for any other clip the result is "".
        if (clipboardManager.hasPrimaryClip() &&
                Objects.requireNonNull(clipboardManager.getPrimaryClipDescription()).hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            ClipData clipData = clipboardManager.getPrimaryClip();
            ClipData.Item item = clipData.getItemAt(0);
            return item.getText().toString();
        }
        return "";
    }

    public static void setPasteboardText(Activity activity, String content) {
        // The clip is set on the UI thread, so callers may invoke this from any thread. The clip
        // label is always "Label".
        activity.runOnUiThread(() -> {
            ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setPrimaryClip(ClipData.newPlainText("Label", content));
        });
    }

    /**
     * @param srcPath 用户已经下载在APP沙盒的图片的路径（沙盒路径，需要流进行拷贝）
     *                兼容分区存储和非分区存储的图片保存方式
     * @return 图片是否保存成功
     */
    public static boolean saveImageToSystemMedia(Activity activity, String srcPath) {
        // The catch-all means any failure, including one inside FileUtil.saveFile, is logged and
        // gives false.
        try {
            File srcFile = new File(srcPath);
            if (!srcFile.exists()) {
                LogUtil.print("saveImageToSystemMedia: Source file does not exist -> " + srcPath);
                return false;
            }

            // Q is API 29, where scoped storage requires MediaStore instead of direct writes to
            // shared storage.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // Android 10 及以上
                return saveImageWithMediaStore(activity, srcFile);
            } else { // Android 10 以下
                String packageName = activity.getPackageName();
                // The folder is created on first use. If mkdirs fails on a folder that does not
                // exist, nothing is copied.
                File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), packageName);
                if (!folder.exists() && !folder.mkdirs()) {
                    LogUtil.print("saveImageToSystemMedia: Failed to create directory -> " + folder.getAbsolutePath());
                    return false;
                }

                // The destination is named after the current time in milliseconds, with a .jpg
                // suffix.
                String timeStamp = String.valueOf(System.currentTimeMillis());
                File destFile = new File(folder, timeStamp + ".jpg");
                boolean isFileSaved = FileUtil.saveFile(srcPath, destFile.getAbsolutePath());

                LogUtil.print("saveImageToSystemMedia: Saved path---->" + destFile.getAbsolutePath() + "   isFileSave---->" + isFileSaved);
                if (isFileSaved) {
                    // The scan broadcast makes the media scanner index the new file so the gallery
                    // can show it.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(destFile));
                    activity.sendBroadcast(intent);
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            LogUtil.printExceptionInfo(e);
            return false;
        }
    }

    /**
     * 使用 MediaStore 保存图片（适用于 Android 10 及以上）
     *
     * @param context Context 对象
     * @param srcFile 源文件
     * @return 是否保存成功
     */
    private static boolean saveImageWithMediaStore(Context context, File srcFile) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues contentValues = new ContentValues();
        // The entry keeps the source file's name and is declared image/jpeg whatever the file
        // actually holds.
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, srcFile.getName());
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        // While IS_PENDING is 1, the row is hidden from other apps until the bytes are written. It
        // is cleared later to publish the image.
        contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);

        // A null Uri means no row was created, so there is nothing to delete.
        Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        if (imageUri == null) {
            return false;
        }

        try (FileInputStream fis = new FileInputStream(srcFile);
             OutputStream fos = resolver.openOutputStream(imageUri)) {
            // A null stream is turned into an IOException so that the catch below removes the
            // pending row.
            if (fos == null) {
                throw new IOException("Failed to get output stream.");
            }

            byte[] buffer = new byte[1024];
            int len;
            // Copies in 1 KB chunks until read returns -1 at end of file.
            while ((len = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            LogUtil.print("saveImageWithMediaStore: Image data written to MediaStore.");

            contentValues.clear();
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
            resolver.update(imageUri, contentValues, null, null);
            LogUtil.print("saveImageWithMediaStore: Image published successfully -> " + imageUri);
            return true;
        } catch (IOException e) {
            LogUtil.printExceptionInfo(e);
            // Deletes the half-written pending row so that no empty entry stays in MediaStore.
            resolver.delete(imageUri, null, null);
            return false;
        }
    }

    /**
     * Appends to urlList and never clears it. For example, "a;;b;" adds "a", "", "b", because
     * String.split keeps inner empty parts and drops trailing ones. An empty string adds one ""
     * entry, and null adds nothing.
     */
    public static void splitUrlToList(String splitUrl, ArrayList<String> urlList) {
        if (splitUrl != null) {
            String[] splitList = splitUrl.split(";");
            if (splitList.length > 0) {
                urlList.addAll(Arrays.asList(splitList));
            }
        }
    }

    /**
     * 移除字符串中\n、\t、空格
     *
     * @return String
     */
    public static String trimString(String str) {
        if (str == null) {
            return null;
        }

        // Only newline, tab and space are removed, so " a\tb \n" becomes "ab". Carriage returns
        // and other whitespace remain.
        return str.replaceAll("[\n\t]", "").replaceAll(" ", "");
    }

    /**
     * 判断是否是数字字符串
     *
     * @param str 字符串
     * @return boolean
     */
    public static boolean isNumeric(String str) {
        if (str == null || str.isEmpty())
            return false;

        // matches() needs the whole string to be ASCII digits, and the empty case is already
        // rejected. So "007" is true, while "-1" and "1.5" are false. There is no length limit, so
        // a digit string too long for an int still passes.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    /**
     * 跳转到 QQ 加入指定的 QQ 群
     *
     * @param key 需要跳转的 QQ 群的 key
     */
    public static boolean joinQQGroup(Activity activity, String key) {
        Intent intent = new Intent().setAction("joinQQGroup");
        // The key is appended as is, at the end of a URL parameter that is already
        // percent-encoded.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
