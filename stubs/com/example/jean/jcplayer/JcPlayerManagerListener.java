package com.example.jean.jcplayer;

import com.example.jean.jcplayer.general.JcStatus;

/**
 * Stand-in for jcplayer's JcPlayerManagerListener, written from the app's calls. Called on the
 * main thread.
 */
public interface JcPlayerManagerListener {

    void onPreparedAudio(JcStatus status);

    void onCompletedAudio();

    void onPaused(JcStatus status);

    void onContinueAudio(JcStatus status);

    void onPlaying(JcStatus status);

    void onTimeChanged(JcStatus status);

    void onStopped(JcStatus status);

    void onJcpError(Throwable throwable);
}
