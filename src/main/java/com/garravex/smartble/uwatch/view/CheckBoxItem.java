/*
 * Builds its row in code: the label text comes from TextViewItem.label, and a width of 0 with
 * weight 1 gives the label all spare width, so the CheckBox keeps its natural size at the end.
 * Callers use getCheckBox to read the box or attach listeners.
 */
package com.garravex.smartble.uwatch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A row: the label (android:text) on the left, a CheckBox on the right. */
public class CheckBoxItem extends LinearLayout {
    private final CheckBox checkBox;

    public CheckBoxItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        TextView label = new TextView(context);
        label.setText(TextViewItem.label(context, attrs));
        addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        checkBox = new CheckBox(context);
        addView(checkBox);
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }
}
