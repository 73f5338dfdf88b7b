package com.brirodor.videocompressor.interfaces;

/**
 * Called by VideoTrimmerView once its video is prepared.
 */
public interface OnK4LVideoListener {
    void onVideoPrepared();
}
