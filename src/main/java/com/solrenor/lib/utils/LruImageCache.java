/*
 * A process-wide in-memory bitmap cache keyed by URL that evicts the least recently used entries.
 * Null URLs and bitmaps are ignored.
 */
package com.solrenor.lib.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

public class LruImageCache {

    /**
     * The capacity is one eighth of the heap limit in KB, and sizeOf also counts in KB. For
     * example, a 256 MB heap gives a budget of 32768 KB.
     */
    private static final LruCache<String, Bitmap> CACHE =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount() / 1024;
                }
            };

    public static Bitmap getBitmapByUrl(String url) {
        return url == null ? null : CACHE.get(url);
    }

    public static void putUrl(String url, Bitmap bitmap) {
        if (url != null && bitmap != null) {
            CACHE.put(url, bitmap);
        }
    }
}
