/*
 * When the show-decimal checkbox changes, relabels two radio buttons found in the held view: one
 * pair of strings when checked, another pair when unchecked. The first button's ID is the one
 * AddCurrencyClickListener maps to DOT_DEC.
 */
package app.settings;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import kotlin.jvm.internal.Intrinsics;

public final class DecimalToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final View view;

    public DecimalToggleListener(View view) {
        this.view = view;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        View view = this.view;
        Intrinsics.checkNotNullParameter(view, "$this_addShowDecimalOnCheckedListener");
        RadioButton radioButton = (RadioButton) view.findViewById(2131296646);
        RadioButton radioButton2 = (RadioButton) view.findViewById(2131296410);
        // Each branch sets the text of both buttons, so the labels follow the current checkbox
        // state.
        if (isChecked) {
            radioButton.setText(2131755356);
            radioButton2.setText(2131755146);
            return;
        }
        radioButton.setText(2131755357);
        radioButton2.setText(2131755147);
    }
}
