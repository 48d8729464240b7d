package com.solrenor.lib;

import com.solrenor.lib.data.ProgressInfo;

/** Progress of a message file download; called on the main thread. */
public interface FIMDownloadCallback {
    void onProgress(ProgressInfo progressInfo);

    void onError(int code, String desc);

    void onSuccess();
}
