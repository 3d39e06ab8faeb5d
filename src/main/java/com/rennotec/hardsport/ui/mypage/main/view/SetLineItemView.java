/*
 * Horizontal row inflated from view_set_line_item. The constructor copies the layout's
 * android:text into the label once. setValue changes only the value text afterwards.
 */
package com.rennotec.hardsport.ui.mypage.main.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennotec.hardsport.R;

/**
 * A settings row: its label (android:text in the layout) and the current value. A tap on the
 * row goes to the item listener.
 */
public class SetLineItemView extends LinearLayout {

    public interface OnClickItemListener {
        void onClick();
    }

    private final TextView value;

    public SetLineItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        inflate(context, R.layout.view_set_line_item, this);
        // Reads only android:text. If the attribute is missing, getText returns null and the label
        // stays empty. The array must be recycled once read.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        ((TextView) findViewById(R.id.itemLabel)).setText(a.getText(0));
        a.recycle();
        value = findViewById(R.id.itemValue);
    }

    public void setValue(String text) {
        value.setText(text);
    }

    public void setOnItemClick(OnClickItemListener listener) {
        // A view holds one click listener, so this replaces any set earlier. The row's click then
        // forwards to the item listener.
        setOnClickListener(v -> listener.onClick());
    }
}
