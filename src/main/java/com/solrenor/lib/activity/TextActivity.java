/*
 * Shows one string as large centred text inside a scroll view, launched by start from the
 * application context with the text as an extra. onCreate builds the views in code, passes the
 * text to FaceManager.handlerEmojiText with a colour from resources, and finishes on a tap
 * anywhere on the text.
 */
package com.solrenor.lib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.ColorUtils;
import com.solrenor.R;
import com.solrenor.lib.FUIKit;
import com.solrenor.lib.fim.FaceManager;

/**
 * A message's text full screen and large; a tap closes.
 */
public class TextActivity extends AppCompatActivity {

    private static final String EXTRA_TEXT = "text";

    public static void start(String text) {
        Intent intent = new Intent(FUIKit.getApplicationContext(), TextActivity.class)
                .putExtra(EXTRA_TEXT, text)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FUIKit.getApplicationContext().startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scroll = new ScrollView(this);
        // fillViewport stretches the TextView to the screen height, so short text is centred
        // vertically and the whole screen takes the tap.
        scroll.setFillViewport(true);
        TextView text = new TextView(this);
        text.setId(R.id.tvContent);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(24);
        int padding = getResources().getDimensionPixelSize(R.dimen.dp16);
        text.setPadding(padding, padding, padding, padding);
        FaceManager.handlerEmojiText(text, getIntent().getStringExtra(EXTRA_TEXT), false, ColorUtils.getColor(R.color.fontColor));
        text.setOnClickListener(v -> finish());
        scroll.addView(text);
        setContentView(scroll);
    }
}
