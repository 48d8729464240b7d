/*
 * Turns a scan result into navigation. Text that parses as a JSON object with pckey starts PC
 * login authorisation; any other text goes to the server, and a user object in a successful reply
 * opens that user's profile. The shared instance must first be given an activity with setActivity
 * and switched on with addListener; removeListener switches it off and drops the activity.
 */
package com.solrenor.im.common

import android.app.Activity
import android.content.Intent
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.solrenor.im.detail.MemberDetailActivity
import com.solrenor.im.friends.AuthScanLoginActivity
import com.solrenor.lib.http.GsonMgr
import com.solrenor.lib.http.api.Model
import java.lang.ref.WeakReference

/**
 * Handles the text of a scanned QR code while the home screen listens: a PC login key opens its
 * authorisation, a user's invitation code opens the user.
 */
class ScanQRCode private constructor() {

    companion object {
        /** The scanned text in a scanner's result. */
        const val EXTRA_RESULT = "SCAN_RESULT"
        private val INSTANCE = ScanQRCode()

        fun getInstance() = INSTANCE
    }

    /**
     * Held weakly, so this reference does not keep a finished activity alive; once it is
     * collected, results are ignored.
     */
    private var activity: WeakReference<Activity>? = null
    private var listening = false

    fun setActivity(activity: Activity) {
        this.activity = WeakReference(activity)
    }

    fun addListener() {
        listening = true
    }

    fun removeListener() {
        listening = false
        activity = null
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val text = data?.getStringExtra(EXTRA_RESULT)
        val ctx = activity?.get()
        if (!listening || resultCode != Activity.RESULT_OK || text.isNullOrEmpty() || ctx == null) return
        // Text that is not JSON, or not an object, gives null here and falls through to the server
        // lookup.
        val pc = runCatching { JsonParser.parseString(text).asJsonObject }.getOrNull()
        if (pc != null && pc.has("pckey")) {
            AuthScanLoginActivity.start(ctx, pc.get("pcflow").asInt, pc.get("expire").asInt, pc.get("pckey").asString)
            return
        }
        // A failed request, a nonzero ret, or data that is not an object leads to no navigation.
        Model.getQRCodeContent(mutableMapOf("content" to text)).subscribe({ reply ->
            val user = reply.data?.let { GsonMgr.getGson().toJsonTree(it) as? JsonObject }
            if (reply.ret == 0 && user != null) {
                MemberDetailActivity.start(ctx, user.get("uid").asLong, user.get("fid").asLong, "")
            }
        }, {})
    }
}
