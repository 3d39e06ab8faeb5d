/*
 * Weight variant of UnitValueDialog. It supplies the title and the pound and kilogram labels, and
 * passes the entered text and unit type straight to the listener.
 */
package com.rennotec.hardsport.ui.mypage.main.view;

import android.content.Context;

import com.rennotec.hardsport.R;

/**
 * Asks for the weight and its unit: type 0 is pounds, otherwise kilograms.
 */
public class WeightSetDialog extends UnitValueDialog {

    public interface OnSelectItemValue {
        void onSelectValue(String value, int unitType);
    }

    private final OnSelectItemValue listener;

    /**
     * @param unitType the unit selected when the dialog opens
     */
    public WeightSetDialog(Context context, int unitType, OnSelectItemValue listener) {
        super(context, unitType, R.string.weight, R.string.pound, R.string.kg);
        this.listener = listener;
    }

    @Override
    void onValue(String value, int unitType) {
        // value is the trimmed, never-empty text as typed, and the listener must parse it.
        // unitType is always 0 or 1.
        listener.onSelectValue(value, unitType);
    }
}
