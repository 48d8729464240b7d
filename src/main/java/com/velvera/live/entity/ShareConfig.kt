/*
 * Holds the share text and a download link; the JSON key walletStatus fills a private field that
 * is read only through getWalletStatus.
 */
package com.velvera.live.entity

import com.google.gson.annotations.SerializedName

class ShareConfig {
    var shareTitle: String? = null
    var shareText: String? = null
    var downloadUrl: String? = null

    @SerializedName("walletStatus")
    private var wallet: Int = 0

    /** 1 turns the wallet and gifts on */
    fun getWalletStatus(): Int = wallet
}
