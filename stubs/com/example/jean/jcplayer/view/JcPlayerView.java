/*
 * Only imitates jcplayer's view, which plays its tracks through a media player; this one makes no
 * sound and keeps no decoder. A clock-driven position stands in for playback, so listeners get the
 * same events without any audio.
 */
package com.example.jean.jcplayer.view;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.jean.jcplayer.JcPlayerManagerListener;
import com.example.jean.jcplayer.general.JcStatus;
import com.example.jean.jcplayer.model.JcAudio;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for jcplayer's JcPlayerView, written from the app's calls: a play/pause button and the
 * track's title. It decodes nothing but keeps a player's state for the first track of the
 * playlist: its duration (read with MediaMetadataRetriever), a position that advances with the
 * clock while playing, and the listener calls (prepared after initPlaylist, playing, paused,
 * continued, time changed each second, completed at the end, stopped on kill) on the main thread.
 */
public class JcPlayerView extends LinearLayout {

    private static final long TICK_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ImageButton btnPlay;
    private final TextView txtTitle;
    private final Runnable tick = this::tick;
    private List<JcAudio> playlist = new ArrayList<>();
    private JcPlayerManagerListener listener;
    private JcStatus.PlayState playState = JcStatus.PlayState.STOP;
    private long duration;
    /**
     * Position at the last change, and the clock then.
     */
    private long position;
    private long since;

    public JcPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        btnPlay = new ImageButton(context);
        btnPlay.setImageResource(android.R.drawable.ic_media_play);
        btnPlay.setOnClickListener(v -> {
            if (playState == JcStatus.PlayState.PLAY) {
                pause();
            } else if (!playlist.isEmpty()) {
                play();
            }
        });
        addView(btnPlay);
        txtTitle = new TextView(context);
        addView(txtTitle);
    }

    public void initPlaylist(List<JcAudio> playlist, JcPlayerManagerListener listener) {
        this.playlist = playlist;
        this.listener = listener;
        if (playlist.isEmpty()) {
            return;
        }
        txtTitle.setText(playlist.get(0).getTitle());
        duration = readDuration(playlist.get(0).getPath());
        position = 0;
        playState = JcStatus.PlayState.PREPARING;
        handler.post(() -> listener.onPreparedAudio(new JcStatus()));
    }

    public void pause() {
        if (playState == JcStatus.PlayState.PLAY) {
            position = currentPosition();
            playState = JcStatus.PlayState.PAUSE;
            handler.removeCallbacks(tick);
            btnPlay.setImageResource(android.R.drawable.ic_media_play);
            listener.onPaused(new JcStatus());
        }
    }

    /**
     * Stops and drops the playlist.
     */
    public void kill() {
        handler.removeCallbacksAndMessages(null);
        if (playState != JcStatus.PlayState.STOP) {
            position = currentPosition();
            playState = JcStatus.PlayState.STOP;
            listener.onStopped(new JcStatus());
        }
        playlist = new ArrayList<>();
        btnPlay.setImageResource(android.R.drawable.ic_media_play);
    }

    private void play() {
        boolean resumed = playState == JcStatus.PlayState.PAUSE;
        if (playState == JcStatus.PlayState.STOP) {
            position = 0;
        }
        playState = JcStatus.PlayState.PLAY;
        since = SystemClock.elapsedRealtime();
        btnPlay.setImageResource(android.R.drawable.ic_media_pause);
        if (resumed) {
            listener.onContinueAudio(new JcStatus());
        } else {
            listener.onPlaying(new JcStatus());
        }
        handler.postDelayed(tick, TICK_MS);
    }

    private void tick() {
        if (duration > 0 && currentPosition() >= duration) {
            position = duration;
            playState = JcStatus.PlayState.STOP;
            btnPlay.setImageResource(android.R.drawable.ic_media_play);
            listener.onCompletedAudio();
            return;
        }
        listener.onTimeChanged(new JcStatus());
        handler.postDelayed(tick, TICK_MS);
    }

    private long currentPosition() {
        // The position comes from elapsed wall-clock time, not from a decoder. For example,
        // resuming at 4000 ms and asking 2500 ms later gives 6500 ms, capped at the duration when
        // that is known.
        long now = playState == JcStatus.PlayState.PLAY ? position + SystemClock.elapsedRealtime() - since : position;
        return duration > 0 ? Math.min(now, duration) : now;
    }

    private static long readDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            // not a media file the retriever knows
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
                // nothing was opened
            }
        }
    }
}
