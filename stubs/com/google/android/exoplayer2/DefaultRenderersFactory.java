package com.google.android.exoplayer2;

import android.content.Context;

/**
 * Stand-in for ExoPlayer 2's DefaultRenderersFactory, written from the app's calls. The stand-in
 * player decodes nothing, so there are no renderers to make.
 */
public class DefaultRenderersFactory {

    public DefaultRenderersFactory(Context context) {
    }
}
