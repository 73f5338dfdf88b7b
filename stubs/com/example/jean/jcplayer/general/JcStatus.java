package com.example.jean.jcplayer.general;

/**
 * Stand-in for jcplayer's JcStatus, written from the app's calls: what the player hands its
 * listener (a type only: the app's listeners read nothing from it), and the player's states.
 */
public class JcStatus {

    public enum PlayState {
        PREPARING, PLAY, PAUSE, STOP
    }
}
