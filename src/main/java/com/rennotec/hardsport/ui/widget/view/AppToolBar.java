/*
 * Title bar that uses the title and back views inherited from TopTitleLableView. It recolours the
 * title and takes the clicks on the back view.
 */
package com.rennotec.hardsport.ui.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The upgrade screen's bar: a title bar whose left (back) button the screen handles itself.
 */
public class AppToolBar extends TopTitleLableView {

    public AppToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitleColor(int color) {
        title.setTextColor(color);
    }

    public void setOnLeftIconClickEvent(View.OnClickListener listener) {
        // Replaces any click listener back already had.
        back.setOnClickListener(listener);
    }
}
