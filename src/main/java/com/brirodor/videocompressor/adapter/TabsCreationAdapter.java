package com.brirodor.videocompressor.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.brirodor.videocompressor.framgment.AudioCreationFragment;

/**
 * One tab holding an AudioCreationFragment. check 0 lists the saved videos under "My Videos", any
 * other value the saved audio under "My Audios"; the fragment gets it in its arguments under
 * "chekc".
 */
public class TabsCreationAdapter extends FragmentStatePagerAdapter {

    private final int check;
    AudioCreationFragment audioCreationFragment;

    public TabsCreationAdapter(FragmentManager fm, int check) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.check = check;
        audioCreationFragment = new AudioCreationFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("chekc", check);
        audioCreationFragment.setArguments(bundle);
    }

    @Override
    public Fragment getItem(int i) {
        return audioCreationFragment;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (check == 0) {
            return "My Videos";
        }
        return "My Audios";
    }
}
