package com.realpacific.clickshrinkeffect;

import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for ClickShrinkEffect, written from the app's calls: the view shrinks a little while
 * it is pressed and grows back on release or cancel. The touch is not consumed, so clicks still
 * reach the view's click listener.
 */
public class ClickShrinkEffect {

    private static final float PRESSED_SCALE = 0.95f;
    private static final long DURATION_MS = 100;

    public ClickShrinkEffect(View view) {
        view.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    v.animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(DURATION_MS);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.animate().scaleX(1f).scaleY(1f).setDuration(DURATION_MS);
                    break;
            }
            return false;
        });
    }
}
