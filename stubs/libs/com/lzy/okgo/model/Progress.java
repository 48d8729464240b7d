// Stands in for OkGo 3.x Progress (not served by Maven Central): how far a download is.
package com.lzy.okgo.model;

public class Progress {
    public long currentSize;
    /** -1 when the server does not say. */
    public long totalSize;
    /** 0..1 */
    public float fraction;

    public Progress(long currentSize, long totalSize) {
        this.currentSize = currentSize;
        this.totalSize = totalSize;
        this.fraction = totalSize > 0 ? Math.min(1f, (float) currentSize / totalSize) : 0f;
    }
}
