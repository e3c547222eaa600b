/*
 * A multi-choice dialog listener that ignores every check change.
 */
package app.settings;

import android.content.DialogInterface;

public final class NoOpMultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which, boolean checked) {
    }
}
