package com.rennotec.hardsport.ui.widget.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.rennotec.hardsport.R;

/**
 * Popup at the bottom of the screen offering the camera (id takephoto) or the album (id
 * selectfromAlbum); the screen's listener gets the tapped view. A tap outside closes it.
 */
public class HeadSelectPopupWindow extends PopupWindow {

    private final Activity activity;

    public HeadSelectPopupWindow(Activity activity, View.OnClickListener listener) {
        super(View.inflate(activity, R.layout.popup_head_select, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        getContentView().findViewById(R.id.takephoto).setOnClickListener(listener);
        getContentView().findViewById(R.id.selectfromAlbum).setOnClickListener(listener);
    }

    public void show() {
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
}
