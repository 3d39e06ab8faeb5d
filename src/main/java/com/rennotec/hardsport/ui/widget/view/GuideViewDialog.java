package com.rennotec.hardsport.ui.widget.view;

import android.app.Dialog;
import android.content.Context;

import com.rennotec.hardsport.R;

/**
 * Asks whether to read the band's instructions online. The answer must be given with OK or
 * cancel; either closes the dialog first.
 */
public class GuideViewDialog extends Dialog {

    public interface OnItemClickValue {
        void onOk();

        void onCancel();
    }

    public GuideViewDialog(Context context, OnItemClickValue listener) {
        super(context);
        setTitle(R.string.jieshi);
        setContentView(R.layout.dialog_guide);
        setCancelable(false);
        findViewById(R.id.btnOk).setOnClickListener(v -> {
            dismiss();
            listener.onOk();
        });
        findViewById(R.id.btnCancel).setOnClickListener(v -> {
            dismiss();
            listener.onCancel();
        });
    }
}
