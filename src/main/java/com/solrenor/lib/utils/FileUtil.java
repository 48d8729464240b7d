/*
 * File helpers for the IM screens: readable sizes, existence checks, and opening a local file in
 * another app. openFileByPath shares the file through a FileProvider content URI with read
 * permission. It takes the MIME type from getMimeType, which ImageUtil also uses to pick file
 * icons.
 */
package com.solrenor.lib.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.solrenor.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Locale;

public class FileUtil {

    /**
     * Byte count as text: B below 1 KB, then KB, MB and GB with two decimals.
     */
    public static String FormetFileSize(long size) {
        // "#.00" always shows two decimals, using the default locale's separator. For example,
        // 1536 bytes gives "1.50KB" and 1048576 gives "1.00MB".
        DecimalFormat df = new DecimalFormat("#.00");
        // Zero and negative sizes both read as "0B".
        if (size <= 0) {
            return "0B";
        }
        if (size < 1024) {
            return size + "B";
        }
        if (size < 1048576) {
            return df.format((double) size / 1024) + "KB";
        }
        if (size < 1073741824) {
            return df.format((double) size / 1048576) + "MB";
        }
        return df.format((double) size / 1073741824) + "GB";
    }

    public static boolean isFileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static Uri getUriFromPath(String path) {
        return Uri.fromFile(new File(path));
    }

    /**
     * Opens the file in an app that can view its type, shared through the app's file provider
     * (which shares the cache folder, where received files are kept).
     */
    public static void openFileByPath(Context context, String path) {
        if (context == null || !isFileExists(path)) {
            return;
        }
        File file = new File(path);
        try {
            // The authority must match a provider declared as the package name plus
            // ".fileprovider". A file outside that provider's shared folders throws
            // IllegalArgumentException, which is caught below.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, getMimeType(file.getName()));
            // NEW_TASK allows starting the viewer from a non-activity context. The read grant lets
            // the receiving app open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            // Both failures show the same toast: no app handles the type, or the provider cannot
            // share the path.
            ToastUtil.toastShortMessage(R.string.im_no_app_for_file);
        }
    }

    static String getMimeType(String fileName) {
        int dot = fileName.lastIndexOf('.');
        String type = null;
        if (dot >= 0) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(dot + 1).toLowerCase(Locale.US));
        }
        return type == null ? "*/*" : type;
    }
}
