/*
 * A single-method callback that receives one result, such as a loaded bitmap.
 */
package com.solrenor.lib.utils;

public interface ImageCallback<T> {
    void callback(T t);
}
