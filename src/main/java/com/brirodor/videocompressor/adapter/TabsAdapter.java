/*
 * Supplies the three pages of a tabbed pager: compression, tools and saved creations. The
 * constructor creates each fragment once, and getItem hands back that same instance every time its
 * position is asked for. getCount fixes the page count at 3, and getPageTitle gives each tab its
 * label.
 */
package com.brirodor.videocompressor.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.brirodor.videocompressor.framgment.CompressionFragment;
import com.brirodor.videocompressor.framgment.MyCreationFragment;
import com.brirodor.videocompressor.framgment.ToolsFragment;

public class TabsAdapter extends FragmentStatePagerAdapter {

    CompressionFragment compressionFragment;
    ToolsFragment toolsFragment;
    MyCreationFragment myCreationFragment;


    public TabsAdapter(FragmentManager fm, int behavior) {
        super(fm, behavior);
        compressionFragment = new CompressionFragment();
        toolsFragment = new ToolsFragment();
        myCreationFragment = new MyCreationFragment();

    }

    @Override
    public Fragment getItem(int i) {

        // Any index outside 0 to 2 falls back to the compression page.
        switch (i) {
            case 0:
                return compressionFragment;
            case 1:
                return toolsFragment;
            case 2:
                return myCreationFragment;

            default:
                return compressionFragment;

        }

    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {


        // Titles follow the same order as getItem, so position 1, the ToolsFragment page, is
        // labelled "Compress Images"; any other position gets an empty title.
        switch (position) {
            case 0:
                return "Compress Video";

            case 1:
                return "Compress Images";
            case 2:
                return "my creation";


            default:
                return "";
        }
    }
}
