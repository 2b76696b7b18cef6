// Stand-in for the shawnlin NumberPicker library (not served here): a row of "-", the value and "+"
// that steps one at a time between the minimum and the maximum set in the layout (np_min, np_max,
// np_value), reporting each change to the listener.
package com.shawnlin.numberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Keeps the value in mValue, shown clamped to the layout's range; only the buttons go through
 * change and notify the listener, while setValue updates without a callback.
 */
public class NumberPicker extends LinearLayout {

    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    private int mMinValue = 1;
    private int mMaxValue = 100;
    private int mValue = 1;
    private OnValueChangeListener mListener;
    private final Button mButtonDecrement;
    private final Button mButtonIncrement;
    private final TextView mTextValue;

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                // Attributes are matched by name alone, whatever their namespace, and one that is
                // absent keeps its default.
                switch (attrs.getAttributeName(i)) {
                    case "np_min":
                        mMinValue = attrs.getAttributeIntValue(i, mMinValue);
                        break;
                    case "np_max":
                        mMaxValue = attrs.getAttributeIntValue(i, mMaxValue);
                        break;
                    case "np_value":
                        mValue = attrs.getAttributeIntValue(i, mValue);
                        break;
                }
            }
        }
        mButtonDecrement = new Button(context);
        mButtonDecrement.setText("-");
        mTextValue = new TextView(context);
        mTextValue.setGravity(Gravity.CENTER);
        mTextValue.setMinEms(2);
        mButtonIncrement = new Button(context);
        mButtonIncrement.setText("+");
        for (Button button : new Button[]{mButtonDecrement, mButtonIncrement}) {
            button.setMinWidth(0);
            button.setMinimumWidth(0);
        }
        mTextValue.setTextColor(0xFF212121);
        addView(mButtonDecrement, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mTextValue, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mButtonIncrement, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mButtonDecrement.setOnClickListener(v -> change(mValue - 1));
        mButtonIncrement.setOnClickListener(v -> change(mValue + 1));
        show(clamp(mValue));
    }

    public void setValue(int value) {
        show(clamp(value));
    }

    public int getValue() {
        return mValue;
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        mListener = listener;
    }

    private int clamp(int value) {
        return Math.max(mMinValue, Math.min(mMaxValue, value));
    }

    private void change(int value) {
        int oldValue = mValue;
        show(clamp(value));
        // A press at a limit clamps back to the old value, so no callback fires.
        if (mValue != oldValue && mListener != null) {
            mListener.onValueChange(this, oldValue, mValue);
        }
    }

    private void show(int value) {
        mValue = value;
        mTextValue.setText(String.valueOf(value));
        mButtonDecrement.setEnabled(value > mMinValue);
        mButtonIncrement.setEnabled(value < mMaxValue);
    }
}
