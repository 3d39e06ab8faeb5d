package com.rennotec.hardsport.ui.widget.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennotec.hardsport.R;

/**
 * Title bar: a back button and the title (android:text in the layout). Back runs the listener
 * when one is set, otherwise it closes the screen.
 */
public class TopTitleLableView extends LinearLayout {

    public interface OnBackListener {
        void onClick();
    }

    final Button back;
    final TextView title;
    private OnBackListener onBackListener;

    public TopTitleLableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, R.layout.view_title_bar, this);
        back = findViewById(R.id.titleBack);
        title = findViewById(R.id.titleText);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        title.setText(a.getText(0));
        a.recycle();
        back.setOnClickListener(v -> {
            if (onBackListener != null) {
                onBackListener.onClick();
            } else if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        });
    }

    public void setLabelTitleValue(String value) {
        title.setText(value);
    }

    public void setOnBackListener(OnBackListener listener) {
        onBackListener = listener;
    }
}
