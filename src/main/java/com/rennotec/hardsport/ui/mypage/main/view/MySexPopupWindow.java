/*
 * Bottom popup with two choices wired to one listener, which tells them apart by view id. show
 * anchors it to the activity's decor view.
 */
package com.rennotec.hardsport.ui.mypage.main.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.rennotec.hardsport.R;

/**
 * Popup at the bottom of the screen offering male (id sex_man) or female (id sex_woman); the
 * screen's listener gets the tapped view. A tap outside closes it.
 */
public class MySexPopupWindow extends PopupWindow {

    private final Activity activity;

    public MySexPopupWindow(Activity activity, View.OnClickListener listener) {
        // Full width, wrapped height, and focusable. The popup does not close itself after a
        // choice, so the listener has to dismiss it.
        super(View.inflate(activity, R.layout.popup_sex, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        getContentView().findViewById(R.id.sex_man).setOnClickListener(listener);
        getContentView().findViewById(R.id.sex_woman).setOnClickListener(listener);
    }

    public void show() {
        // The decor view must already be attached to a window, so show should be called only once
        // the activity is on screen.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
}
