/*
 * Loads the emoji set once from two parallel resource arrays, one of "[name]" tokens and one of
 * drawables, rendering each drawable to a bitmap keyed by its token; every later lookup reuses
 * that map. handlerEmojiText scans text with a bracket regex and replaces each token found in the
 * map with an ImageSpan scaled to the text size. Tokens not in the map stay as plain text.
 */
package com.solrenor.lib.fim;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.solrenor.R;
import com.solrenor.lib.FUIKit;
import com.solrenor.lib.data.Emoji;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The emoji: "[name]" tokens in the text, drawn as pictures.
 */
public class FaceManager {

    /**
     * Matches one bracket pair with no bracket inside. "[[smile]" yields "[smile]", and "[]" never
     * matches because at least one character is needed.
     */
    private static final Pattern TOKEN = Pattern.compile("\\[[^\\[\\]]+]");
    private static Map<String, Bitmap> emojis;

    /**
     * Synchronized so that concurrent first calls build the map only once. The two arrays are
     * paired by index, so entry i of each must describe the same emoji.
     */
    private static synchronized Map<String, Bitmap> emojis() {
        if (emojis == null) {
            Resources res = FUIKit.getApplicationContext().getResources();
            String[] tokens = res.getStringArray(R.array.im_emoji_tokens);
            TypedArray images = res.obtainTypedArray(R.array.im_emoji_images);
            // LinkedHashMap keeps the resource order, which getEmojiList hands on as the panel
            // order.
            Map<String, Bitmap> map = new LinkedHashMap<>();
            for (int i = 0; i < tokens.length; i++) {
                Drawable d = ContextCompat.getDrawable(FUIKit.getApplicationContext(), images.getResourceId(i, 0));
                // Each drawable is rendered once at its intrinsic size; handlerEmojiText later
                // scales the bitmap through the drawable's bounds.
                Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                d.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                d.draw(new Canvas(bitmap));
                map.put(tokens[i], bitmap);
            }
            // Frees the TypedArray, which must come after the last getResourceId call.
            images.recycle();
            emojis = map;
        }
        return emojis;
    }

    /**
     * Every emoji, in the order of the face panel.
     */
    public static List<Emoji> getEmojiList() {
        List<Emoji> list = new ArrayList<>();
        for (String token : emojis().keySet()) {
            Emoji emoji = new Emoji();
            emoji.setFilter(token);
            list.add(emoji);
        }
        return list;
    }

    public static boolean isFaceChar(String token) {
        return emojis().containsKey(token);
    }

    public static Bitmap getEmoji(String token) {
        return emojis().get(token);
    }

    /**
     * Shows the text in the colour with its emoji tokens as pictures the size of the text. An
     * editor keeps its cursor.
     */
    public static void handlerEmojiText(TextView textView, String content, boolean isEditor, int color) {
        String text = content == null ? "" : content;
        SpannableString span = new SpannableString(text);
        // Pictures are 20% larger than the text. For example, 40 px text gives 48 px square emoji.
        int size = (int) (textView.getTextSize() * 1.2f);
        Matcher matcher = TOKEN.matcher(text);
        while (matcher.find()) {
            Bitmap bitmap = getEmoji(matcher.group());
            if (bitmap != null) {
                BitmapDrawable d = new BitmapDrawable(textView.getResources(), bitmap);
                d.setBounds(0, 0, size, size);
                span.setSpan(new ImageSpan(d), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // The cursor is read before setText replaces the content.
        int cursor = isEditor ? textView.getSelectionEnd() : -1;
        textView.setTextColor(color);
        textView.setText(span);
        // The old cursor is clamped to the new text length, and a negative one goes to the end.
        if (isEditor && textView instanceof EditText) {
            ((EditText) textView).setSelection(cursor < 0 ? text.length() : Math.min(cursor, text.length()));
        }
    }
}
