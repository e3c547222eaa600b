/*
 * Removes a clicked tag, identified by the view's Int tag, from the activity's tag map and
 * reapplies that selection.
 */
package app.settings

import android.view.View
import com.velbenor.VelbeNor

class TagRemoveListener(private val expenseActivity: VelbeNor) : View.OnClickListener {

    override fun onClick(view: View) {
        val tagId = view.tag as Int
        expenseActivity.mTag1Map.delete(tagId)
        expenseActivity.applyTag1Selection(expenseActivity.mTag1Map)
    }
}
