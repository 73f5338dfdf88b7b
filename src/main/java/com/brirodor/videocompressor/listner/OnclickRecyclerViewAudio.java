package com.brirodor.videocompressor.listner;

import com.brirodor.videocompressor.model.VidoeDetailsModel;

/**
 * Click on a video or audio item of a list; the item arrives as a VidoeDetailsModel.
 */
public interface OnclickRecyclerViewAudio {
    void onClick(VidoeDetailsModel model);
}
