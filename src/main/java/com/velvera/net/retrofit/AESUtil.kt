/*
 * Turns a string into Base64 text of its AES ciphertext under a fixed key, and reads the SHA-1
 * fingerprint of the app's first signing certificate. The signing API is chosen by platform level.
 * Both methods keep no state, and encode builds a new Cipher on every call.
 */
package com.velvera.net.retrofit

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Base64
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object AESUtil {
    /**
     * SecretKeySpec uses this string's bytes directly as the AES key, so its byte length must stay
     * one that AES accepts: 16, 24 or 32.
     */
    private const val KEY = "Vv3lvera#Live!16"

    /** AES of the value, then Base64; null is taken as "". */
    fun encode(value: String?): String {
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(KEY.toByteArray(), "AES"))
        // PKCS5 padding always adds at least one byte, so an empty value still encrypts to one
        // full block. NO_WRAP keeps the Base64 text on a single line.
        return Base64.encodeToString(cipher.doFinal((value ?: "").toByteArray()), Base64.NO_WRAP)
    }

    /** SHA-1 of the app's signing certificate, as colon-separated hex ("" when there is none). */
    @Suppress("DEPRECATION")
    fun getSignature(context: Context): String {
        val pm = context.packageManager
        // From P on, signers come from signingInfo, which may be null and then yields "". Older
        // levels read the deprecated signatures field.
        val signatures = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                .signingInfo?.apkContentsSigners
        } else {
            pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures
        }
        val cert = signatures?.firstOrNull() ?: return ""
        // Each digest byte is masked with 0xff so negative bytes do not sign-extend, then printed
        // as two upper-case hex digits.
        return MessageDigest.getInstance("SHA-1").digest(cert.toByteArray())
            .joinToString(":") { "%02X".format(it.toInt() and 0xff) }
    }
}
