package com.jiajunhui.xapp.medialoader.callback;

import com.jiajunhui.xapp.medialoader.bean.PhotoResult;

/**
 * Stand-in for medialoader's OnPhotoLoaderCallBack, written from the app's calls. Called on the
 * main thread.
 */
public abstract class OnPhotoLoaderCallBack {

    public abstract void onResult(PhotoResult result);
}
