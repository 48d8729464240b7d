/*
 * Describes one media or file attachment as Gson reads it from a message's content, and fetches
 * its file or video snapshot into a "fim" folder under the app cache directory. target derives
 * each local file from its URL, so getDataPath and getCoverImgPath only check whether that file
 * exists. downloadFile, downloadVideo and downloadSnapshot all go through download, which streams
 * the body over a shared OkHttpClient and reports progress and the result to an
 * FIMDownloadCallback.
 */
package com.solrenor.lib.entity;

import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.Utils;
import com.solrenor.lib.FIMDownloadCallback;
import com.solrenor.lib.data.ProgressInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The payload of an audio, video, image or file message. url is the uploaded file, path the
 * sender's own copy; a download goes to the app's cache and getDataPath() names it once it is
 * there. time is seconds for audio, milliseconds for video. status: 4 downloading, 5 not
 * downloaded, 6 downloaded.
 */
public class MessageInfo {
    /**
     * One client for every instance, so all downloads share OkHttp's connection pool and
     * dispatcher threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private String filename;
    private String url;
    public String path;
    private String snapshotUrl;
    private long size;
    private long curSize;
    private long time;
    private int width;
    private int height;
    private boolean download;
    private int status;

    public String getFilename() {
        return filename;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public long getCurSize() {
        return curSize;
    }

    public long getTime() {
        return time;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** The downloaded file, or "" while it is not downloaded. */
    public String getDataPath() {
        File file = target(url, filename);
        return file != null && file.exists() ? file.getPath() : "";
    }

    /** The downloaded first frame of a video, or null while it is not downloaded. */
    public String getCoverImgPath() {
        File file = target(snapshotUrl, null);
        return file != null && file.exists() ? file.getPath() : null;
    }

    public void downloadFile(FIMDownloadCallback callback) {
        download(url, target(url, filename), callback);
    }

    public void downloadVideo(FIMDownloadCallback callback) {
        // A video has the same url and target as any file, so it uses downloadFile.
        downloadFile(callback);
    }

    public void downloadSnapshot(FIMDownloadCallback callback) {
        download(snapshotUrl, target(snapshotUrl, null), callback);
    }

    private static File target(String url, String name) {
        if (url == null || url.trim().isEmpty()) {
            return null;
        }
        if (name == null || name.isEmpty()) {
            // lastIndexOf gives -1 when there is no slash, so adding 1 keeps the whole string.
            name = url.substring(url.lastIndexOf('/') + 1);
            int query = name.indexOf('?');
            if (query >= 0) {
                name = name.substring(0, query);
            }
        }
        File dir = new File(Utils.getApp().getCacheDir(), "fim");
        return new File(dir, Integer.toHexString(url.hashCode()) + "_" + name);
    }

    /**
     * Writes to a temporary file first, so the target exists only when complete (two downloads of
     * one file do not mix). Callbacks run on
     * the main thread; a file already there succeeds at once.
     */
    private static void download(String url, File file, FIMDownloadCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        // target returns null for a missing URL, which is reported as an error without any
        // request.
        if (file == null) {
            if (callback != null) {
                callback.onError(-1, "no url");
            }
            return;
        }
        // An existing target counts as complete, because only the finished rename below creates
        // it.
        if (file.exists()) {
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }
        // enqueue runs the request on OkHttp's background threads, so every callback is posted to
        // the main looper.
        CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    main.post(() -> callback.onError(-1, e.getMessage()));
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the body on every path, including the thrown HTTP
                // error.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        // A non-2xx response jumps to the catch below, so the callback gets
                        // onError with text such as "HTTP 404".
                        throw new IOException("HTTP " + response.code());
                    }
                    File dir = file.getParentFile();
                    if (!dir.exists() && !dir.mkdirs()) {
                        throw new IOException("cannot create " + dir);
                    }
                    // createTempFile adds a random part to the name, so two downloads of one URL
                    // each write their own .part file.
                    File part = File.createTempFile(file.getName(), ".part", dir);
                    // contentLength is -1 when the server sends no length, and that value is
                    // passed on as the total.
                    long total = body.contentLength();
                    long current = 0;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            current += n;
                            if (callback != null) {
                                // Each chunk gets a new ProgressInfo because the posted lambda
                                // runs later and must keep that chunk's count; there is one post
                                // per read of up to 8192 bytes.
                                ProgressInfo progress = new ProgressInfo(current, total);
                                main.post(() -> callback.onProgress(progress));
                            }
                        }
                    }
                    // The target appears only here, which is what lets file.exists() above mean
                    // the download is complete.
                    if (!part.renameTo(file)) {
                        throw new IOException("cannot write " + file);
                    }
                    if (callback != null) {
                        main.post(callback::onSuccess);
                    }
                } catch (IOException e) {
                    // IO failures at any step, including the ones thrown above, reach the callback
                    // as onError(-1, message) on the main thread.
                    if (callback != null) {
                        main.post(() -> callback.onError(-1, e.getMessage()));
                    }
                }
            }
        });
    }
}
