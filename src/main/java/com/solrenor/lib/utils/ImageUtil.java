/*
 * Bitmap helpers. downImage fetches a URL through Glide in a background task and posts the result
 * to the main thread. shotScreen renders the activity's window into a bitmap and inserts it into
 * the media store. setFileIcon maps a file name's MIME type to one of five icons.
 */
package com.solrenor.lib.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solrenor.R;
import com.solrenor.lib.BackgroundTasks;
import com.solrenor.lib.FIMLog;
import com.solrenor.lib.FUIKit;

public class ImageUtil {

    /**
     * Loads the image off the main thread and hands the bitmap to the callback on the main thread;
     * a failed load calls nothing.
     */
    public static void downImage(String url, ImageCallback<Bitmap> callback) {
        BackgroundTasks.getInstance().execute(() -> {
            try {
                // submit().get() blocks this background thread until Glide decodes the bitmap at
                // its original size. The application context ties the request to no screen.
                Bitmap bitmap = Glide.with(FUIKit.getApplicationContext()).asBitmap().load(url).submit().get();
                BackgroundTasks.getInstance().runOnUiThread(() -> callback.callback(bitmap));
            } catch (Exception e) {
                // Errors are only logged and the callback never fires, so callers get no signal of
                // failure.
                FIMLog.e("ImageUtil", url + ": " + e);
            }
        });
    }

    /**
     * Saves what the activity shows to the gallery; true when it was saved.
     */
    public static boolean shotScreen(Activity activity) {
        View view = activity.getWindow().getDecorView();
        // A window that is not laid out yet has zero size, and createBitmap would throw on that.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return false;
        }
        // ARGB_8888 takes 4 bytes per pixel. For example, 1080 x 2400 needs about 10 MB.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        String title = "shot_" + System.currentTimeMillis();
        // insertImage returns null when the insert fails. The timestamp makes the title differ
        // from one millisecond to the next.
        String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, title, title);
        return uri != null;
    }

    /**
     * The file-type icon for the file name's extension.
     */
    public static void setFileIcon(ImageView imageView, String fileName) {
        String type = fileName == null ? "" : FileUtil.getMimeType(fileName);
        int icon;
        if (type.startsWith("image/")) {
            icon = R.drawable.im_file_image;
        } else if (type.startsWith("video/")) {
            icon = R.drawable.im_file_video;
        } else if (type.startsWith("audio/")) {
            icon = R.drawable.im_file_audio;
        } else if (type.startsWith("text/") || type.contains("pdf") || type.contains("word")
                || type.contains("document") || type.contains("excel") || type.contains("sheet")) {
            icon = R.drawable.im_file_doc;
        } else {
            icon = R.drawable.im_file_other;
        }
        imageView.setImageResource(icon);
    }
}
