package com.brirodor.videocompressor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableLayout;

/**
 * A radio group whose buttons sit in the rows of a table. The app uses only its listener type.
 */
public class RadioGridGroup extends TableLayout {

    public RadioGridGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnClickRadioChange {
        void OnRadioButtonClick();
    }
}
