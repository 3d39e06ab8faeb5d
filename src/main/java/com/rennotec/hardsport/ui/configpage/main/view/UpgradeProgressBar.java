/*
 * Horizontal progress bar inflated from XML.
 */
package com.rennotec.hardsport.ui.configpage.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The firmware upgrade's horizontal progress bar (setMax / setProgress).
 */
public class UpgradeProgressBar extends ProgressBar {

    public UpgradeProgressBar(Context context, AttributeSet attrs) {
        // Passing progressBarStyleHorizontal as the default style attribute makes this a bar
        // instead of the default spinner.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
