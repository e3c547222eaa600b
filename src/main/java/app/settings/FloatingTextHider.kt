/*
 * Suspends three seconds, then hides VelbeNor's floating text layout; cancelling during the wait
 * leaves it visible.
 */
package app.settings

import android.view.View
import com.velbenor.VelbeNor
import kotlinx.coroutines.delay

class FloatingTextHider(private val expense: VelbeNor) {

  // waits, then hides the floating text
  suspend fun hide() {
    delay(3000L)
    val target = expense.mFloatingTextLayout
    target.visibility = View.INVISIBLE
  }
}
