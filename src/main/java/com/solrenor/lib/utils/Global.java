package com.solrenor.lib.utils;

import com.solrenor.R;
import com.solrenor.lib.FUIKit;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Global {

    /**
     * Lower-case hex MD5 of the UTF-8 text; null counts as "".
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Label of the line at index idx, as the line picker shows it: "router" text and idx + 1.
     */
    public static String getRouter(int idx) {
        return FUIKit.getString(R.string.router) + (idx + 1);
    }
}
