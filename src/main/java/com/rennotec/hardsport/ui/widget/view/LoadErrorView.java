package com.rennotec.hardsport.ui.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.rennotec.hardsport.R;

/**
 * Shown over a page while there is no network: the no-network message and a reload button.
 */
public class LoadErrorView extends LinearLayout {

    public LoadErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        inflate(context, R.layout.view_load_error, this);
    }

    /**
     * The listener runs on each tap of the reload button.
     */
    public void setOnReLoadView(View.OnClickListener listener) {
        findViewById(R.id.btnReload).setOnClickListener(listener);
    }
}
