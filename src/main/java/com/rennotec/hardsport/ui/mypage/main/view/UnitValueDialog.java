/*
 * Shared base of the height and weight dialogs. The constructor inflates dialog_unit_value, labels
 * the two radio buttons and preselects one. On OK it hands the trimmed text and the chosen unit to
 * the subclass's onValue.
 */
package com.rennotec.hardsport.ui.mypage.main.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.RadioButton;

import com.rennotec.hardsport.R;

/**
 * Asks for a number and its unit: type 0 the imperial unit, 1 the metric one. OK with an empty
 * number does nothing; otherwise the value is reported and the dialog closes.
 */
abstract class UnitValueDialog extends Dialog {

    UnitValueDialog(Context context, int unitType, int title, int imperialUnit, int metricUnit) {
        super(context);
        setTitle(title);
        setContentView(R.layout.dialog_unit_value);
        EditText input = findViewById(R.id.valueInput);
        RadioButton imperial = findViewById(R.id.unitImperial);
        RadioButton metric = findViewById(R.id.unitMetric);
        imperial.setText(imperialUnit);
        metric.setText(metricUnit);
        (unitType == 0 ? imperial : metric).setChecked(true);
        findViewById(R.id.btnCancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.btnOk).setOnClickListener(v -> {
            String value = input.getText().toString().trim();
            // Text that is only spaces is empty after trim, so nothing is reported and the dialog
            // stays open.
            if (value.isEmpty()) {
                return;
            }
            // The unit is read from the buttons rather than from unitType, so it is always 0 or 1.
            onValue(value, imperial.isChecked() ? 0 : 1);
            dismiss();
        });
    }

    abstract void onValue(String value, int unitType);
}
