package com.brirodor.videocompressor.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.brirodor.videocompressor.framgment.CompressionFragment;
import com.brirodor.videocompressor.framgment.MyCreationFragment;

/**
 * The home screen's pages: page 0 is home (CompressionFragment, which holds the tools as well) and
 * page 1 is the files page (MyCreationFragment). The fragments are created once in the
 * constructor, and getItem hands back those same instances.
 */
public class PagerAdapter extends FragmentPagerAdapter {

    private final int numOfTabs;
    CompressionFragment compressionFragment;
    MyCreationFragment myCreationFragment;

    /**
     * numOfTabs is the page count MainActivity asks for (2). The context is not needed by the
     * pages, which reach their host through getActivity.
     */
    public PagerAdapter(FragmentManager fm, int numOfTabs, Context context) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.numOfTabs = numOfTabs;
        compressionFragment = new CompressionFragment();
        myCreationFragment = new MyCreationFragment();
    }

    @Override
    public Fragment getItem(int i) {
        // Any index other than 1 falls back to home so that getItem never returns null.
        if (i == 1) {
            return myCreationFragment;
        }
        return compressionFragment;
    }

    @Override
    public int getCount() {
        return numOfTabs;
    }
}
