/*
 * Only the layout-resource overload fills topTitleView; setContentView with a View leaves it
 * unchanged. findViewById returns null for a missing id, so subclasses must check for null.
 */
package com.rennotec.hardsport.common;

import androidx.appcompat.app.AppCompatActivity;

import com.rennotec.hardsport.R;
import com.rennotec.hardsport.ui.widget.view.TopTitleLableView;

/**
 * Base of the app's screens. After setContentView, topTitleView is the layout's title bar (id
 * topTitle), or null when the layout has none.
 */
public class BaseActivity extends AppCompatActivity {

    protected TopTitleLableView topTitleView;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        topTitleView = findViewById(R.id.topTitle);
    }
}
