package com.xw.repo;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.SeekBar;

/**
 * Stand-in for BubbleSeekBar, written from the app's calls: a SeekBar from 0 to 100 split into
 * sections (10 until a custom section text array gives one text per stop), that snaps to the
 * nearest stop when the thumb is released and then reports getProgressOnActionUp and
 * getProgressOnFinally with the snapped progress. Five texts give stops 0/25/50/75/100, four give
 * 0/33/67/100.
 */
public class BubbleSeekBar extends SeekBar {

    private int sectionCount = 10;
    private OnProgressChangedListener listener;
    private boolean tracking;

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    listener.onProgressChanged(BubbleSeekBar.this, progress, progress, fromUser);
                    // A progress set by code is final at once; a drag is final on release.
                    if (!tracking) {
                        listener.getProgressOnFinally(BubbleSeekBar.this, progress, progress, fromUser);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int section = Math.round(getProgress() * sectionCount / (float) getMax());
                int snapped = Math.round(section * getMax() / (float) sectionCount);
                setProgress(snapped);
                tracking = false;
                if (listener != null) {
                    listener.getProgressOnActionUp(BubbleSeekBar.this, snapped, snapped);
                    listener.getProgressOnFinally(BubbleSeekBar.this, snapped, snapped, true);
                }
            }
        });
    }

    /**
     * Hands the current section count and texts (each stop's progress) to the customizer; the
     * texts it returns, one per stop keyed by stop index, set the number of sections.
     */
    public void setCustomSectionTextArray(CustomSectionTextArray customSectionTextArray) {
        SparseArray<String> texts = new SparseArray<>();
        for (int i = 0; i <= sectionCount; i++) {
            texts.put(i, String.valueOf(Math.round(i * getMax() / (float) sectionCount)));
        }
        SparseArray<String> sectionTexts = customSectionTextArray.onCustomize(sectionCount, texts);
        if (sectionTexts.size() > 1) {
            sectionCount = sectionTexts.keyAt(sectionTexts.size() - 1);
        }
    }

    public void setOnProgressChangedListener(OnProgressChangedListener onProgressChangedListener) {
        listener = onProgressChangedListener;
    }

    public interface CustomSectionTextArray {

        SparseArray<String> onCustomize(int sectionCount, SparseArray<String> array);
    }

    public interface OnProgressChangedListener {

        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);

        void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);
    }
}
