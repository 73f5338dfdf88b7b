/*
 * Shows the tools screen: four tool buttons get a shrink-on-click effect and pass their clicks to
 * MainActivity, and a banner ad loads beside the txtPro view.
 */
package com.brirodor.videocompressor.framgment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.brirodor.videocompressor.R;
import com.brirodor.videocompressor.activity.MainActivity;
import com.brirodor.videocompressor.utils.AdmobInterstitialClass;
import com.realpacific.clickshrinkeffect.ClickShrinkEffect;

public class ToolsFragment extends Fragment {
    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_tools, container, false);
        init();
        AdmobInterstitialClass.refreshAd(getContext(), view.findViewById(R.id.bannerContainer), view.findViewById(R.id.txtPro));
        return view;
    }

    /**
     * Each handler casts the host to MainActivity, so this fragment must be attached to it; the
     * null check skips clicks after detachment.
     */
    void init() {
        new ClickShrinkEffect(view.findViewById(R.id.imgVideoCutter));
        new ClickShrinkEffect(view.findViewById(R.id.imgChangeMusic));
        new ClickShrinkEffect(view.findViewById(R.id.imgMusicCutter));
        new ClickShrinkEffect(view.findViewById(R.id.imgVideoToAudio));
        // The lambda's view parameter shadows the field and is the tapped button passed on to
        // MainActivity.
        view.findViewById(R.id.imgVideoCutter).setOnClickListener(view -> {
            if (getActivity() != null)
                ((MainActivity) getActivity()).onclickVideoCutter(view);
        });
        view.findViewById(R.id.imgChangeMusic).setOnClickListener(view -> {
            if (getActivity() != null)
                ((MainActivity) getActivity()).onclickAudioSelection(view);
        });
        view.findViewById(R.id.imgMusicCutter).setOnClickListener(view -> {
            if (getActivity() != null)
                ((MainActivity) getActivity()).onclickAuidoCutter(view);
        });
        view.findViewById(R.id.imgVideoToAudio).setOnClickListener(view -> {
            if (getActivity() != null)
                ((MainActivity) getActivity()).onclickVideotoAudio(view);
        });
    }
}
