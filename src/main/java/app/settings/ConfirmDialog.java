/*
 * Shows a dialog with up to three buttons from its layout plus the system negative button, and
 * turns a tap into an integer choice for a ConfirmListener: 0 for the negative button and 1 to 3
 * for the layout buttons in order. Each handled tap calls the listener first and dismisses the
 * dialog afterwards. The second and third buttons can be hidden at construction, and a hidden
 * button gets no click listener.
 */
package app.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import kotlin.jvm.internal.Intrinsics;

public final class ConfirmDialog extends AlertDialog implements View.OnClickListener, DialogInterface.OnClickListener {
    public final Button firstButton;
    public final ConfirmListener listener;
    public final Button secondButton;
    public final Button thirdButton;

    public ConfirmDialog(BaseActivity baseActivity, boolean hideSecond, boolean hideThird, ConfirmListener confirmListener) {
        super(baseActivity);
        Intrinsics.checkNotNullParameter(confirmListener, "mOnConfirm");
        this.listener = confirmListener;
        View inflate = LayoutInflater.from(baseActivity).inflate(2131492915, null);
        setView(inflate);
        setTitle(2131755260);
        View findViewById = inflate.findViewById(2131296489);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
        Button button = (Button) findViewById;
        this.firstButton = button;
        View findViewById2 = inflate.findViewById(2131296427);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(...)");
        Button button2 = (Button) findViewById2;
        this.secondButton = button2;
        View findViewById3 = inflate.findViewById(2131296322);
        Intrinsics.checkNotNullExpressionValue(findViewById3, "findViewById(...)");
        Button button3 = (Button) findViewById3;
        this.thirdButton = button3;
        button.setOnClickListener(this);
        // A hidden button is set to GONE (8) and gets no listener, so choice 2 or 3 can then never
        // be reported.
        if (hideSecond) {
            button2.setVisibility(8);
        } else {
            button2.setOnClickListener(this);
        }
        if (hideThird) {
            button3.setVisibility(8);
        } else {
            button3.setOnClickListener(this);
        }
        Intrinsics.checkNotNull(baseActivity);
        // -2 is the negative button slot; its clicks come back to onClick(DialogInterface, int)
        // below.
        setButton(-2, baseActivity.getText(17039360), this);
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Intrinsics.checkNotNullParameter(dialogInterface, "dialog");
        // Only the negative button maps to choice 0; any other dialog button index is ignored and
        // leaves the dialog open.
        if (which == -2) {
            this.listener.onConfirm(0);
            dismiss();
        }
    }

    @Override
    public final void onClick(View view) {
        int choice;
        Intrinsics.checkNotNullParameter(view, "v");
        if (view == this.firstButton) {
            choice = 1;
        } else if (view == this.secondButton) {
            choice = 2;
        } else if (view == this.thirdButton) {
            choice = 3;
        } else {
            // Taps from any view other than the three buttons neither call the listener nor
            // dismiss the dialog.
            return;
        }
        this.listener.onConfirm(choice);
        dismiss();
    }
}
