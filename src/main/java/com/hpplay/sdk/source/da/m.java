/*
 * Declares a callback that reports a success flag together with a result string.
 */
package com.hpplay.sdk.source.da;

public interface m {

    int TDIEUFZZ_DTJ_WJIF_JBAECLKN = 1155993674;

    void onDaResult(boolean success, String result);
}
