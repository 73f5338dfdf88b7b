package com.brirodor.videocompressor.model;

import java.io.Serializable;

/**
 * The compressed file and the file it was made from, for CompareActivity. The result path comes
 * first in the constructor.
 */
public class ImagePreviewModel implements Serializable {
    private String mPathResult;
    private String mPathOrignal;

    public ImagePreviewModel(String mPathResult, String mPathOrignal) {
        this.mPathResult = mPathResult;
        this.mPathOrignal = mPathOrignal;
    }

    public String getmPathResult() {
        return mPathResult;
    }

    public String getmPathOrignal() {
        return mPathOrignal;
    }
}
