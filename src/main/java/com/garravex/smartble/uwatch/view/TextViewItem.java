/*
 * Builds its row in code from two TextViews: the label from android:text takes all spare width,
 * and the grey description keeps its natural width. setText and setDesc replace either text later.
 * CheckBoxItem reuses the static label helper to read its own label the same way.
 */
package com.garravex.smartble.uwatch.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A row: the label (android:text) on the left, a description on the right. */
public class TextViewItem extends LinearLayout {
    private final TextView text, desc;

    public TextViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        text = new TextView(context);
        text.setText(label(context, attrs));
        addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        desc = new TextView(context);
        desc.setTextColor(Color.GRAY);
        addView(desc);
    }

    /** The android:text of a view's attributes. */
    static CharSequence label(Context context, AttributeSet attrs) {
        // The attribute array has one entry, so index 0 is android:text; getText gives null when
        // the layout sets no text.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence s = a.getText(0);
        // The text is read before recycle, because a recycled TypedArray must not be used again.
        a.recycle();
        return s;
    }

    public void setText(String s) {
        text.setText(s);
    }

    public void setDesc(String s) {
        desc.setText(s);
    }
}
