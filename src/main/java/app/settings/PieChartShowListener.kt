/*
 * Runs once the dialog shows, when getButton can return the neutral button, and replaces that
 * button's click handling with DialogClickHandler, so a click on it no longer dismisses the dialog
 * by itself.
 */
package app.settings

import android.app.AlertDialog
import android.content.DialogInterface
import com.velbenor.PieChartActivity

class PieChartShowListener(val activity: PieChartActivity) : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface?) {
        (dialog as AlertDialog)
                .getButton(DialogInterface.BUTTON_NEUTRAL)
                .setOnClickListener(DialogClickHandler(activity, dialog))
    }

}
