package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for ExoPlayer 2's SimpleExoPlayer, written from the app's calls. It decodes nothing but
 * keeps a player's state: prepare goes to buffering and then, on the main thread, to ready; while
 * ready and set to play, the position advances with the clock at the playback speed until the
 * media's duration (read with MediaMetadataRetriever, unknown is unbounded), where it ends.
 * Listeners hear every change of playWhenReady or state on the main thread.
 */
public class SimpleExoPlayer implements Player {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable end = () -> setState(STATE_ENDED);
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private PlaybackParameters playbackParameters = new PlaybackParameters(1f);
    private float volume = 1f;
    private long durationMs;
    /**
     * Position at the last change, and the clock then.
     */
    private long positionMs;
    private long since;

    SimpleExoPlayer(Context context) {
        this.context = context;
    }

    public void prepare(MediaSource mediaSource) {
        durationMs = readDuration(((ExtractorMediaSource) mediaSource).getUri());
        positionMs = 0;
        setState(STATE_BUFFERING);
        handler.post(() -> setState(STATE_READY));
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            snapshot();
            this.playWhenReady = playWhenReady;
            changed();
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    /**
     * In milliseconds.
     */
    public long getCurrentPosition() {
        if (!playWhenReady || playbackState != STATE_READY) {
            return positionMs;
        }
        long position = positionMs + (long) ((SystemClock.elapsedRealtime() - since) * playbackParameters.speed);
        return durationMs > 0 ? Math.min(position, durationMs) : position;
    }

    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        snapshot();
        this.playbackParameters = playbackParameters;
        scheduleEnd();
    }

    /**
     * 0 is silent, 1 full volume.
     */
    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        playbackState = STATE_IDLE;
    }

    private void setState(int state) {
        if (playbackState != state) {
            snapshot();
            playbackState = state;
            changed();
        }
    }

    private void snapshot() {
        positionMs = getCurrentPosition();
        since = SystemClock.elapsedRealtime();
    }

    private void changed() {
        scheduleEnd();
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    private void scheduleEnd() {
        handler.removeCallbacks(end);
        if (playWhenReady && playbackState == STATE_READY && durationMs > 0) {
            handler.postDelayed(end, (long) ((durationMs - positionMs) / playbackParameters.speed));
        }
    }

    private long readDuration(Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
                retriever.setDataSource(uri.getPath());
            } else {
                retriever.setDataSource(context, uri);
            }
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
