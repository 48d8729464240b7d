// Stand-in for GSYVideoPlayer's GSYVideoManager (com.shuyu.gsyvideoplayer): the one media engine
// the players share. It decodes nothing: it keeps the URL it was given, whether it plays, and a
// position clock that runs while it plays.
package com.shuyu.gsyvideoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

public class GSYVideoManager {

    private static GSYVideoManager videoManager;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private GSYBaseVideoPlayer listener;
    private String url;
    private boolean playing;
    private long position;
    private long startedAt;

    public static synchronized GSYVideoManager instance() {
        if (videoManager == null) {
            videoManager = new GSYVideoManager();
        }
        return videoManager;
    }

    /** Opens the URL for the player; the player hears it is prepared on the main thread. */
    public void prepare(final String url, final GSYBaseVideoPlayer player) {
        releaseMediaPlayer();
        this.url = url;
        this.listener = player;
        handler.post(() -> {
            if (listener == player && url.equals(this.url)) {
                player.onPrepared();
            }
        });
    }

    public void start() {
        if (!playing) {
            startedAt = SystemClock.uptimeMillis();
            playing = true;
        }
    }

    public void pause() {
        position = getCurrentPosition();
        playing = false;
    }

    public void seekTo(long time) {
        position = time;
        startedAt = SystemClock.uptimeMillis();
    }

    public long getCurrentPosition() {
        return playing ? position + SystemClock.uptimeMillis() - startedAt : position;
    }

    /** Nothing is decoded, so the length is unknown, as for a live stream: 0. */
    public long getDuration() {
        return 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    public String getUrl() {
        return url;
    }

    public GSYBaseVideoPlayer listener() {
        return listener;
    }

    public void releaseMediaPlayer() {
        url = null;
        listener = null;
        playing = false;
        position = 0;
    }
}
