/*
 * Small stand-in for the AndroidPicker library (cn.qqtheme.framework.widget.WheelView): replaces
 * its drawn wheel with the platform NumberPicker showing a list of strings.
 */
package cn.qqtheme.framework.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.NumberPicker;

import java.util.List;

/**
 * A wheel of text items; reports the index the wheel settles on. Looks the platform picker can
 * take (text colour and size, from API 29) are applied; the rest is kept only.
 */
public class WheelView extends NumberPicker {
    /**
     * Kept only: NumberPicker always shows three rows at a fixed spacing and sizes itself.
     */
    private int visibleItemCount = 3;
    private float lineSpaceMultiplier = 1f;
    private boolean useWeight;
    private DividerConfig dividerConfig;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A wheel, not a text field: the soft keyboard never opens on it.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    public void setItems(List<String> items) {
        // The old labels go first, or a shorter maximum would not cover them.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(0, items.size() - 1));
        setDisplayedValues(items.isEmpty() ? null : items.toArray(new String[0]));
    }

    public void setSelectedIndex(int index) {
        setValue(index);
    }

    public void setOnItemSelectListener(final OnItemSelectListener listener) {
        setOnValueChangedListener(listener == null ? null : new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                listener.onSelected(newVal);
            }
        });
    }

    public void setUseWeight(boolean useWeight) {
        this.useWeight = useWeight;
    }

    @Override
    public void setTextColor(int color) {
        if (Build.VERSION.SDK_INT >= 29) {
            super.setTextColor(color);
        }
    }

    /**
     * The size is in sp here (NumberPicker's own setter takes pixels).
     */
    @Override
    public void setTextSize(float sp) {
        if (Build.VERSION.SDK_INT >= 29) {
            super.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                    getResources().getDisplayMetrics()));
        }
    }

    public void setVisibleItemCount(int count) {
        visibleItemCount = count;
    }

    public void setLineSpaceMultiplier(float multiplier) {
        lineSpaceMultiplier = multiplier;
    }

    /**
     * Kept only: NumberPicker draws its dividers from the theme and has no setter for them.
     */
    public void setDividerConfig(DividerConfig config) {
        dividerConfig = config;
    }

    /**
     * How the lines around the selected item look: ratio is the share of the width they cover (0-1).
     */
    public static class DividerConfig {
        private float ratio = 1f;
        private int color = 0xFF888888;

        public void setRatio(float ratio) {
            this.ratio = ratio;
        }

        public void setColor(int color) {
            this.color = color;
        }
    }

    public interface OnItemSelectListener {
        void onSelected(int index);
    }
}
