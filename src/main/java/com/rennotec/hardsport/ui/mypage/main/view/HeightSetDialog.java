/*
 * Height variant of UnitValueDialog. It supplies the title and the inch and centimetre labels, and
 * passes the entered text and unit type straight to the listener.
 */
package com.rennotec.hardsport.ui.mypage.main.view;

import android.content.Context;

import com.rennotec.hardsport.R;

/**
 * Asks for the height and its unit: type 0 is inches, otherwise centimetres.
 */
public class HeightSetDialog extends UnitValueDialog {

    public interface OnSelectItemValue {
        void onSelectValue(String value, int unitType);
    }

    private final OnSelectItemValue listener;

    /**
     * @param unitType the unit selected when the dialog opens
     */
    public HeightSetDialog(Context context, int unitType, OnSelectItemValue listener) {
        super(context, unitType, R.string.height, R.string.inch, R.string.cm);
        this.listener = listener;
    }

    @Override
    void onValue(String value, int unitType) {
        // value is the trimmed, never-empty text as typed, and the listener must parse it.
        // unitType is always 0 or 1.
        listener.onSelectValue(value, unitType);
    }
}
