package com.jiajunhui.xapp.medialoader.callback;

import com.jiajunhui.xapp.medialoader.bean.VideoResult;

/**
 * Stand-in for medialoader's OnVideoLoaderCallBack, written from the app's calls. Called on the
 * main thread.
 */
public abstract class OnVideoLoaderCallBack {

    public abstract void onResult(VideoResult result);
}
