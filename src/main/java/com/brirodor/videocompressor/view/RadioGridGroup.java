package com.brirodor.videocompressor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TableLayout;

/**
 * A radio group whose buttons may sit in rows of a table, at any depth. Checking one button
 * unchecks the others, and a tap on any of them is reported to the OnClickRadioChange listener.
 */
public class RadioGridGroup extends TableLayout {

    private OnClickRadioChange mOnClickRadioChange;
    private int mCheckedId = View.NO_ID;

    public RadioGridGroup(Context context) {
        super(context);
    }

    public RadioGridGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindRadioButtons(this);
    }

    /**
     * Buttons added after inflation are not bound.
     */
    private void bindRadioButtons(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                if (((RadioButton) child).isChecked()) {
                    mCheckedId = child.getId();
                }
                child.setOnClickListener(v -> {
                    check(v.getId());
                    if (mOnClickRadioChange != null) {
                        mOnClickRadioChange.OnRadioButtonClick();
                    }
                });
            } else if (child instanceof ViewGroup) {
                bindRadioButtons((ViewGroup) child);
            }
        }
    }

    public void check(int id) {
        mCheckedId = id;
        setChecked(this, id);
    }

    private void setChecked(ViewGroup group, int id) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                ((RadioButton) child).setChecked(child.getId() == id);
            } else if (child instanceof ViewGroup) {
                setChecked((ViewGroup) child, id);
            }
        }
    }

    public int getCheckedRadioButtonId() {
        return mCheckedId;
    }

    public void setOnClickRadioChange(OnClickRadioChange onClickRadioChange) {
        mOnClickRadioChange = onClickRadioChange;
    }

    public interface OnClickRadioChange {
        void OnRadioButtonClick();
    }
}
