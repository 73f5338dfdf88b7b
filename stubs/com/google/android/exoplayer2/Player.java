package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2's Player, written from the app's calls.
 */
public interface Player {

    /**
     * Released, or not prepared yet.
     */
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    /**
     * Called on the main thread.
     */
    interface EventListener {

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);
    }

    /**
     * An EventListener that ignores every event it does not override.
     */
    abstract class DefaultEventListener implements EventListener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }
    }
}
