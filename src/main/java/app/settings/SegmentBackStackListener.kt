/*
 * On each back stack change it reads segment_type from whatever fragment fills segment_container
 * and hands that type to updateChartButton.
 */
package app.settings

import androidx.fragment.app.FragmentManager
import com.velbenor.R

/**
 * Keeps the bottom bar's chart button in step with the segment list now on screen, which changes
 * with the back stack.
 */
class SegmentBackStackListener(private val bar: BottomActionBarFragment) : FragmentManager.OnBackStackChangedListener {
    override fun onBackStackChanged() {
        // Nothing happens when the container is empty or the bar has no view. A missing
        // segment_type counts as PeriodType.NONE, while a fragment without arguments makes
        // requireArguments throw.
        val segment = bar.parentFragmentManager.findFragmentById(R.id.segment_container) ?: return
        if (bar.view != null) {
            bar.updateChartButton(segment.requireArguments().getSerializable("segment_type") as PeriodType? ?: PeriodType.NONE)
        }
    }
}
