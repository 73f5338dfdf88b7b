package com.brirodor.videocompressor.listner;

/**
 * Click on a file of a list; the file arrives as its path.
 */
public interface OnclickRecylcerViewImages {
    void onclick(String path);
}
