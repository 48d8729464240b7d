/*
 * Receives an asynchronous result, or the failing module with its error code and message.
 */
package com.solrenor.lib;

public interface FUIKitCallBack<T> {

    void onSuccess(T obj);

    void onError(String module, int errCode, String errMsg);
}
