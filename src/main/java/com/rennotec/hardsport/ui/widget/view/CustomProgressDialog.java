/*
 * Static holder of at most one spinner dialog. show dismisses the current dialog and then creates
 * a new one on the given context. dissmiss closes it and clears the reference.
 */
package com.rennotec.hardsport.ui.widget.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A spinner shown while a page or a request loads. One at a time: show replaces the one shown.
 */
public class CustomProgressDialog extends Dialog {

    /**
     * Static, so it keeps the showing dialog, and through it that context, until dissmiss runs.
     */
    private static CustomProgressDialog dialog;

    private CustomProgressDialog(Context context, boolean cancelable) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
        setCancelable(cancelable);
    }

    public static void show(Context context) {
        // The back key cannot cancel this one.
        show(context, false);
    }

    public static void show(Context context, boolean cancelable) {
        dissmiss();
        dialog = new CustomProgressDialog(context, cancelable);
        dialog.show();
    }

    public static void dissmiss() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException | IllegalStateException e) {
                // Its window is already gone (the screen that showed it was torn down): drop it.
            }
            // Cleared even when dismiss threw, so the next show starts from nothing.
            dialog = null;
        }
    }
}
