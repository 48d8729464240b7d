/*
 * A process-wide singleton that plays one audio path at a time with MediaPlayer. Starting a clip
 * first stops the current one. Every ending goes through finish, which releases the player and
 * fires the stored callback at most once: completion, error, an exception while preparing, or
 * stopPlay.
 */
package com.solrenor.lib.ui.voice;

import android.media.MediaPlayer;

import com.solrenor.lib.FIMLog;

import java.io.IOException;

/**
 * Plays one voice clip at a time.
 */
public class AudioPlayer {

    public interface Callback {
        /** Playback ended: true when the clip played to its end. */
        void onCompletion(Boolean success);
    }

    private static final AudioPlayer INSTANCE = new AudioPlayer();

    private MediaPlayer player;
    private Callback callback;

    public static AudioPlayer getInstance() {
        return INSTANCE;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void startPlay(String path, Callback callback) {
        // The previous clip's callback fires with false before the new callback is stored.
        stopPlay();
        this.callback = callback;
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.setOnCompletionListener(mp -> finish(true));
            player.setOnErrorListener((mp, what, extra) -> {
                finish(false);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            });
            // prepare is synchronous and blocks the calling thread until the source is ready.
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            FIMLog.e("AudioPlayer", path + ": " + e);
            finish(false);
        }
    }

    public void stopPlay() {
        if (player != null) {
            finish(false);
        }
    }

    private void finish(boolean success) {
        if (player != null) {
            player.release();
            player = null;
        }
        // The callback is cleared before it runs. A callback that starts a new clip therefore
        // keeps that clip's callback, and a later finish cannot call the old one again.
        Callback c = callback;
        callback = null;
        if (c != null) {
            c.onCompletion(success);
        }
    }
}
