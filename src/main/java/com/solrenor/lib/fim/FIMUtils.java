/*
 * Static helpers for the chat screens: decoding one-to-one chat keys, uploading a picture and
 * sending it to the chat that ChatManagerKit holds as current, phrasing a last-logout time, and
 * turning URLs in a TextView into tappable coloured links. Sending an image reads the current chat
 * on the caller's thread, then uploads, measures and sends on a BackgroundTasks worker. Both link
 * methods end in linkify, whose spans open a tapped link through openUrl.
 */
package com.solrenor.lib.fim;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.solrenor.R;
import com.solrenor.lib.BackgroundTasks;
import com.solrenor.lib.FIMManager;
import com.solrenor.lib.FUIKit;
import com.solrenor.lib.data.ChatInfo;
import com.solrenor.lib.http.api.been.UpLoadBean;
import com.solrenor.lib.utils.MessageInfoUtil;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FIMUtils {

    public static void openUrl(Context context, String url) {
        FUIKit.openBrowser(context, url);
    }

    /**
     * The other user of a one-to-one chat key (see FUIKit.createChatKey).
     */
    public static int getOtherId(long chatKey, long myUid) {
        // A one-to-one key packs two user ids, one in each 32-bit half, and the half that is not
        // myUid is the other user. For example, with key (7 << 32) | 9 and myUid 7 the result is
        // 9; with myUid 9 the high half 7 differs, so the result is 7. The unsigned shift keeps
        // the high half from being sign-extended.
        long high = chatKey >>> 32;
        long low = chatKey & 0xffffffffL;
        return (int) (high == myUid ? low : high);
    }

    /**
     * Group and chat-room keys fit in 32 bits; one-to-one keys never do. 0 is no chat.
     */
    public static boolean isGroup(long chatKey) {
        // For example, key 42 has nothing above bit 31, so it counts as a group. Any key with a
        // non-zero high half does not, including one whose sign bit is set, because >>> shifts in
        // zeros.
        return chatKey != 0 && chatKey >>> 32 == 0;
    }

    /**
     * Uploads the picture and sends it as an image message in the chat on screen.
     */
    public static void sendImage(Uri uri) {
        // With no current chat the method returns before anything is uploaded.
        ChatInfo chatInfo = ChatManagerKit.getInstance().getCurrentChatInfo();
        if (chatInfo == null) {
            return;
        }
        // The key is read before the task starts, so the picture goes to the chat that was current
        // at the call even if the screen changes during the upload.
        long chatKey = chatInfo.getChatId();
        BackgroundTasks.getInstance().execute(() -> {
            UpLoadBean bean = FIMManager.getInstance().upload(uri, false);
            // A failed upload gives a null bean, and then nothing is sent.
            if (bean == null) {
                return;
            }
            // Decoding only the bounds reads the width and height without building a bitmap. If
            // the stream cannot be opened or read, the exception is swallowed and the size fields
            // do not hold the picture's dimensions.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = FUIKit.getApplicationContext().getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            } catch (IOException | SecurityException ignored) {
            }
            // The content JSON carries the file name, the uploaded url and size, the measured
            // dimensions and the send time in milliseconds.
            JsonObject content = new JsonObject();
            content.addProperty("filename", uri.getLastPathSegment());
            content.addProperty("url", bean.getUrl());
            content.addProperty("size", bean.getSize());
            content.addProperty("width", options.outWidth);
            content.addProperty("height", options.outHeight);
            content.addProperty("time", System.currentTimeMillis());
            FIMManager.getInstance().sendMessage(MessageInfoUtil.buildMessage(4, content.toString(), chatKey));
        });
    }

    /**
     * When the user was last online, from the seconds of the last logout: "" when online or not
     * known, else how long ago (a date after 30 days).
     */
    public static String getLastLogoutTime(int lastLogoutTime) {
        // Zero (online) and -1 (unknown), as User.lastlogouttime defines them, both give an empty
        // string.
        if (lastLogoutTime <= 0) {
            return "";
        }
        // Counts whole minutes between now and the logout second. For example, a logout 7,500 s
        // ago gives 125 minutes, which falls in the hours branch and shows 2.
        long minutes = (System.currentTimeMillis() / 1000 - lastLogoutTime) / 60;
        Context context = FUIKit.getApplicationContext();
        if (minutes < 1) {
            return context.getString(R.string.im_just_now);
        }
        if (minutes < 60) {
            return context.getString(R.string.im_minutes_ago, minutes);
        }
        if (minutes < 24 * 60) {
            return context.getString(R.string.im_hours_ago, minutes / 60);
        }
        // For example, 3 days 5 hours is 4,620 minutes, shown as 3 days.
        if (minutes < 30 * 24 * 60) {
            return context.getString(R.string.im_days_ago, minutes / 60 / 24);
        }
        // From 30 days on the result is a date in the device locale and time zone. The seconds are
        // widened to long before multiplying, so the millisecond value does not overflow int.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(lastLogoutTime * 1000L));
    }

    /**
     * Styles the URLs in the chat-room row "name: content" as links in the colour; the row's
     * other spans (emoji) are kept.
     */
    public static void handlerLinkText(TextView textView, String name, String content, List<String> urls, int colorId, int color) {
        String text = textView.getText().toString();
        // Links are searched only after the first occurrence of the name, so text inside the name
        // is not linked. For "Ann: see x.com" with the name "Ann", the search starts at 3; a null
        // name starts at 0.
        int from = name == null ? 0 : Math.max(0, text.indexOf(name) + name.length());
        // The span is built from getText() rather than from the content argument, which is how
        // spans already on the view survive.
        linkify(textView, new SpannableString(textView.getText()), from, urls, color);
    }

    /**
     * Shows the text with its URLs as links in the colour.
     */
    public static void handlerLinkText(TextView textView, String text, List<String> urls, int color) {
        // Plain text, so no earlier spans are carried over.
        linkify(textView, new SpannableString(text), 0, urls, color);
    }

    /**
     * Marks every occurrence of each non-empty URL at or after from, then sets the spanned text
     * together with LinkMovementMethod. Without the movement method the ClickableSpans would draw
     * but not respond to taps.
     */
    private static void linkify(TextView textView, SpannableString span, int from, List<String> urls, int color) {
        String text = span.toString();
        for (String url : urls) {
            if (url == null || url.isEmpty()) {
                continue;
            }
            // After each match the search resumes past its end, so occurrences never overlap. For
            // example, url "ab" in "abab" from 0 marks 0–2 and then 2–4.
            for (int start = text.indexOf(url, from); start >= 0; start = text.indexOf(url, start + url.length())) {
                // Each span captures the url of its own loop pass, so a tap opens the address that
                // matched.
                span.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        openUrl(widget.getContext(), url);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(color);
                        ds.setUnderlineText(true);
                    }
                }, start, start + url.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(span);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
