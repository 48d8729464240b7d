/*
 * Builds an AWS Signature Version 4 style Authorization value that signs only the host and
 * x-amz-date headers. Callers format the same Date with timeNow and dateStamp and pass both to
 * getSign, whose credential scope is date/channel/version/aws4_request. The signing key comes from
 * chained HMAC-SHA256 steps that start from a fixed key string. The query is decoded, sorted and
 * re-encoded, so equal queries sign alike.
 */
package com.solrenor.lib.utils

import java.net.URI
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * AWS-SigV4-style request signature: the scope is date/channel/version, the canonical request is
 * the path, the sorted query, host and x-amz-date.
 */
object AWSSigner {
    private const val SECRET = "velvera-live-sign"

    @JvmStatic
    fun timeNow(date: Date): String = utc("yyyyMMdd'T'HHmmss'Z'").format(date)

    @JvmStatic
    fun dateStamp(date: Date): String = utc("yyyyMMdd").format(date)

    @JvmStatic
    fun getSign(version: String, channel: String, uri: URI, time: String, date: String): String {
        // The canonical request is the raw path, the canonical query, the two header lines, an
        // empty line that closes the header block, then the signed header names. For a query
        // b=2&a=1, the query line is a=1&b=2.
        val canonical = "${uri.rawPath}\n${canonicalQuery(uri.rawQuery)}\nhost:${uri.host}\nx-amz-date:$time\n\nhost;x-amz-date"
        val scope = "$date/$channel/$version/aws4_request"
        // The string to sign is the algorithm, the time, the scope, and the lowercase hex SHA-256
        // of the canonical request. Kotlin's toByteArray encodes as UTF-8.
        val toSign = "AWS4-HMAC-SHA256\n$time\n$scope\n${hex(MessageDigest.getInstance("SHA-256").digest(canonical.toByteArray()))}"
        // Each HMAC result keys the next step: date, then channel, then version, then the
        // aws4_request terminator.
        var key = hmac("AWS4$SECRET".toByteArray(), date)
        key = hmac(key, channel)
        key = hmac(key, version)
        key = hmac(key, "aws4_request")
        return "AWS4-HMAC-SHA256 Credential=$scope, SignedHeaders=host;x-amz-date, Signature=${hex(hmac(key, toSign))}"
    }

    private fun canonicalQuery(rawQuery: String?): String {
        // A null or empty query gives an empty query line in the canonical request.
        if (rawQuery.isNullOrEmpty()) return ""
        // A parameter without '=' becomes a name with an empty value, so "a" and "a=" both
        // canonicalize to "a=". Pairs are sorted by decoded name, then by value, so duplicate
        // names get a fixed order.
        return rawQuery.split("&").map {
            val eq = it.indexOf('=')
            if (eq < 0) Pair(unescape(it), "") else Pair(unescape(it.substring(0, eq)), unescape(it.substring(eq + 1)))
        }.sortedWith(compareBy({ it.first }, { it.second }))
            .joinToString("&") { escape(it.first) + "=" + escape(it.second) }
    }

    /**
     * A malformed percent escape makes URLDecoder throw IllegalArgumentException.
     */
    private fun unescape(s: String) = URLDecoder.decode(s.replace("+", "%20"), "UTF-8")

    /**
     * URLEncoder does form encoding. These replacements turn its output into RFC 3986 style: space
     * becomes %20, '*' becomes %2A, and '~' stays plain.
     */
    private fun escape(s: String) =
        URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~")

    private fun hmac(key: ByteArray, data: String): ByteArray =
        Mac.getInstance("HmacSHA256").run {
            init(SecretKeySpec(key, "HmacSHA256"))
            doFinal(data.toByteArray())
        }

    /**
     * Masking with 0xff keeps negative bytes as two hex digits. For example, byte -1 becomes "ff".
     */
    private fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it.toInt() and 0xff) }

    /**
     * Each call gets a new formatter, so threads share no SimpleDateFormat. UTC and Locale.US fix
     * the time zone and the digits.
     */
    private fun utc(pattern: String) =
        SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
}
