/*
 * Plays the video whose Uri arrives in the intent extra, full screen on black, with the VideoView
 * centred in a FrameLayout. A MediaController anchored to the video gives play, pause and seek,
 * playback starts as soon as the views are set up, and the activity finishes when the video ends.
 */
package com.solrenor.lib.activity;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays a chat's video ("camera_video_path", a Uri) full screen with the play controls.
 */
public class VideoViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        VideoView video = new VideoView(this);
        root.addView(video, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
        Uri uri = getIntent().getParcelableExtra("camera_video_path");
        MediaController controller = new MediaController(this);
        controller.setAnchorView(video);
        video.setMediaController(controller);
        video.setVideoURI(uri);
        video.setOnCompletionListener(mp -> finish());
        video.start();
    }
}
