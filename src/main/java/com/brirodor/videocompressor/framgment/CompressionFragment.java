/*
 * Start page of the compression tab: four image buttons for video, music, photo and PDF
 * compression, plus a banner ad area. Each button shrinks when pressed, and each tap goes to a
 * handler method on MainActivity, so this fragment depends on being hosted by that activity.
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

public class CompressionFragment extends Fragment {


    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_compression, container, false);
        init();
        // The banner container must be a FrameLayout in fragment_compression, or this call throws.
        AdmobInterstitialClass.refreshAd(getContext(), view.findViewById(R.id.bannerContainer),view.findViewById(R.id.txtPro));
        return view;
    }


    /**
     * Wraps each of the four buttons in a ClickShrinkEffect, then sends its click to the matching
     * MainActivity method.
     */
    void init() {


        ClickShrinkEffect clickShrinkEffectVideo = new ClickShrinkEffect(view.findViewById(R.id.imgVideoComp));
        ClickShrinkEffect clickShrinkEffectMusic = new ClickShrinkEffect(view.findViewById(R.id.imgMusicComp));
        ClickShrinkEffect clickShrinkEffectPhoto = new ClickShrinkEffect(view.findViewById(R.id.imgPhotoComp));
        ClickShrinkEffect clickShrinkEffectPDF = new ClickShrinkEffect(view.findViewById(R.id.imgPDFComp));
        view.findViewById(R.id.imgVideoComp).setOnClickListener(view -> {

            // The null check skips taps that arrive after the fragment has been detached; the cast
            // throws if the host is any activity other than MainActivity.
            if (getActivity() != null)
                ((MainActivity) getActivity()).onClickVideoCompress(view);
        });
        view.findViewById(R.id.imgMusicComp).setOnClickListener(view -> {

            if (getActivity() != null)
                ((MainActivity) getActivity()).onclickAudioCompressor(view);
        });
        view.findViewById(R.id.imgPhotoComp).setOnClickListener(view -> {

            if (getActivity() != null)
                ((MainActivity) getActivity()).onClickPhotoCompress(view);
        });
        view.findViewById(R.id.imgPDFComp).setOnClickListener(view -> {
            if (getActivity() != null)
                ((MainActivity) getActivity()).onclickPDfCompressor(view);
        });
    }





}
