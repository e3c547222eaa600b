/*
 * Hosts a list of segments in segment_container, with a drawer on each side, and swaps that list
 * as the user drills into a period or regroups the same range. onCreate builds the first
 * SegmentFragment and the bottom action bar from the launch extras. Each navigation step copies
 * the current fragment's arguments, changes some keys, and pushes a replacement onto the back
 * stack. Arguments given to onSegmentShown are parked in each drawer's savedState and applied in
 * onDrawerClosed. The segmentVisible flag mirrors whether the add-button entry was pushed, so
 * every path that pops the back stack must keep it in step.
 */
package com.velbenor

import app.format.FontSize
import app.format.PrefsReader
import app.format.SortOrder
import app.settings.AddButtonFragment
import app.settings.BaseActivity
import app.settings.BottomActionBarFragment
import app.settings.Marker
import app.settings.MoreData
import app.settings.PeriodType
import app.settings.ProviderFunction
import app.settings.SegmentFragment
import app.settings.SelectionListener
import androidx.drawerlayout.widget.DrawerLayout.DrawerListener
import android.content.Intent
import android.os.Bundle
import android.util.SparseIntArray
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentManager
import androidx.preference.PreferenceManager

class SegmentActivity : BaseActivity(), SelectionListener, DrawerListener, Marker {

    companion object {
        /**
         * Fallback for category_id when a drawer's pending bundle lacks that key.
         */
        const val DEFAULT_FLAG = 0
    }

    lateinit var subtitleText: TextView

    lateinit var titleText: TextView

    lateinit var mLeftDrawerFragment: SegmentLeftDrawerFragment

    lateinit var mRightDrawerFragment: SegmentRightDrawerFragment

    /**
     * True after setSegmentVisible(true) has pushed the add-button entry; it stops a second push
     * and a pop when nothing was pushed.
     */
    private var segmentVisible: Boolean = false
    /**
     * Set only by onMoreClicked from the clicked view's tag and read by openRightSegment, so a
     * right-segment click before any more click throws UninitializedPropertyAccessException.
     */
    lateinit var mMoreData: MoreData

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.segment_activity)

        actionBar!!.setDisplayHomeAsUpEnabled(true)

        // The activity must be started with extras; without them the !! throws here.
        val arguments = intent.extras!!
        // Both fragments get the same launch bundle, so the list and the action bar start from the
        // same segment state.
        supportFragmentManager.beginTransaction()
                .replace(R.id.segment_container, SegmentFragment.newInstance(arguments))
                .replace(R.id.adding_view_container, BottomActionBarFragment().also { bottomActionBar ->
                    bottomActionBar.setArguments(arguments)
                }).commit()

        // The drawer fragments are looked up, not created, so the layout must already contain
        // them; any other fragment type under these ids fails the cast.
        mLeftDrawerFragment = supportFragmentManager.findFragmentById(R.id.left_drawer) as SegmentLeftDrawerFragment
        mRightDrawerFragment = supportFragmentManager.findFragmentById(R.id.right_drawer) as SegmentRightDrawerFragment
        subtitleText = findViewById(R.id.subtitle)
        titleText = findViewById(R.id.title)

        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)!!
        // Registering here routes open and close events to onDrawerOpened and onDrawerClosed,
        // which toggle the right drawer's lock and apply pending state.
        drawer.addDrawerListener(this@SegmentActivity)
    }

    //Called when a drawer has settled in a completely closed state.
    override fun onDrawerClosed(drawerView: View) {
        // Keep the right drawer from being swiped open while it is closed.
        mRightDrawerFragment.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END)
        // Pending right-drawer arguments are applied once, then cleared so a later close does not
        // apply them again; missing types fall back to NONE and a missing category to 0.
        mRightDrawerFragment.savedState?.let { savedState ->
            val rightDrawerSegmentType: PeriodType = savedState.getSerializable("segment_type") as PeriodType? ?: PeriodType.NONE
            val categoryId = savedState.getInt("category_id", DEFAULT_FLAG)
            val sourceSegmentType: PeriodType = savedState.getSerializable("from_segment_type") as PeriodType? ?: PeriodType.NONE

            mRightDrawerFragment.updateSegmentVisibility(rightDrawerSegmentType, categoryId, sourceSegmentType)
            mRightDrawerFragment.savedState = null
        }
        // Same one-shot pattern for the left drawer; title stays null when the bundle has no
        // title.
        mLeftDrawerFragment.savedState?.let { savedState ->
            val fromSegmentType: PeriodType = savedState.getSerializable("from_segment_type") as PeriodType? ?: PeriodType.NONE
            val currentSegmentType: PeriodType = savedState.getSerializable("segment_type") as PeriodType? ?: PeriodType.NONE
            val categoryId = savedState.getInt("category_id", DEFAULT_FLAG)
            val title = savedState.getCharSequence("title")

            mLeftDrawerFragment.updateSegments(categoryId, title, fromSegmentType, currentSegmentType)
            mLeftDrawerFragment.savedState = null
        }
    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}

    override fun onDrawerStateChanged(newState: Int) {}

    /**
     * The segment list now on screen hands its arguments to both drawers. They take them in
     * onDrawerClosed, once no drawer is showing, so a drawer never changes while it is seen.
     */
    fun onSegmentShown(arguments: Bundle) {
        mLeftDrawerFragment.savedState = arguments
        mRightDrawerFragment.savedState = arguments
        // If neither side is showing, the state is applied at once by calling onDrawerClosed
        // directly, which also locks the right drawer closed; otherwise it waits for the real
        // close event.
        val drawerLayout = mLeftDrawerFragment.mDrawerLayout
        if (!drawerLayout.isDrawerVisible(GravityCompat.START) && !drawerLayout.isDrawerVisible(GravityCompat.END)) {
            onDrawerClosed(mLeftDrawerFragment.mDrawer)
        }
    }

    // Called when a drawer has settled in a completely open state.
    override fun onDrawerOpened(drawerView: View) {
        // This runs when either drawer opens, so opening the left drawer also unlocks the right
        // one; onDrawerClosed locks it again.
        mRightDrawerFragment.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.END)
    }

    // Called when a "more" view is clicked; shows the right drawer menu for the clicked item.
    fun onMoreClicked(view: View) {
        // While the list is filtered the click is ignored and mMoreData keeps its previous value.
        if (getSegmentFragment().hasFilter()) return

        // The clicked view's tag must be a MoreData, or this cast throws.
        mMoreData = view.tag as MoreData

        mRightDrawerFragment.showPopup(view)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Each handled item returns true; anything else goes to the base class.
        return when (item.getItemId()) {
            android.R.id.home,
            R.id.action_home -> {
                // CLEAR_TOP returns to an existing VelbeNor instance, clearing the activities
                // above it.
                Intent(this@SegmentActivity, VelbeNor::class.java).also { intent ->
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                }
                true
            }

            R.id.action_settings -> {
                startActivity(Intent(this@SegmentActivity, SettingsActivity::class.java))
                true
            }

            R.id.action_custom_view -> {
                startActivity(Intent(this@SegmentActivity, CustomViewActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK))
                true
            }

            R.id.action_change_font_size -> {
                PreferenceManager.getDefaultSharedPreferences(this@SegmentActivity).also {
                    // Toggles the preference: a large size becomes SMALL, any other value becomes
                    // LARGE, and refreshFilters then redraws the list.
                    val fontSizePref = if (PrefsReader.getFontSize(it).isLarge()) FontSize.SMALL else FontSize.LARGE
                    it.edit().putString("fontSizePref", fontSizePref.prefValue).apply()
                }
                getSegmentFragment().refreshFilters()
                true
            }

            R.id.action_change_sort_order -> {
                PreferenceManager.getDefaultSharedPreferences(this@SegmentActivity).also {
                    // Same toggle for sort order: ascending becomes DESC, anything else ASC.
                    val descPref = if (PrefsReader.getSortOrder(it).isAscending()) SortOrder.DESC else SortOrder.ASC
                    it.edit().putString("descPref", descPref.prefValue).apply()
                }
                getSegmentFragment().refreshFilters()
                true
            }

            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    // Called to prepare the options menu as the activity is in foreground.
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val sortItem = menu.findItem(R.id.action_change_font_size)
        val preferences = PreferenceManager.getDefaultSharedPreferences(this@SegmentActivity)

        // The title names the next toggle result, so with a large font the item offers the small
        // font, matching the branch in onOptionsItemSelected.
        val resId: Int = if (PrefsReader.getFontSize(preferences).isLarge()) {
            R.string.action_make_small_font
        } else {
            R.string.action_make_large_font
        }

        sortItem.setTitle(resId)

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.segment, menu)
        return true
    }

    ///////////////////////////////
    // Segment adding logic      //
    ///////////////////////////////

    fun getSegmentFragment(): SegmentFragment {
        // Returns whatever fragment the container holds at the time of the call; the cast fails if
        // it is empty or holds another type.
        return supportFragmentManager.findFragmentById(R.id.segment_container) as SegmentFragment
    }

    override fun onChartClicked() {
        getSegmentFragment().openChart()
    }

    override fun onSelectClicked() {
        mLeftDrawerFragment.mDrawerLayout.openDrawer(mLeftDrawerFragment.mDrawer)
    }

    override fun onSignChanged() {
        getSegmentFragment().refreshFilters()
    }

    fun setSegmentVisible(segmentVisible: Boolean) {
        // Showing pushes AddButtonFragment into the bottom container as a back-stack entry; hiding
        // pops the top entry. The flag check makes repeated calls harmless, e.g. true twice pushes
        // once and false while hidden pops nothing.
        if (segmentVisible) {
            if (!this@SegmentActivity.segmentVisible) {
                supportFragmentManager.beginTransaction()
                        .setCustomAnimations(R.animator.drawer_open, R.animator.drawer_close, R.animator.drawer_pop_open, R.animator.drawer_pop_close)
                        .replace(R.id.adding_view_container, AddButtonFragment(ProviderFunction(2, this@SegmentActivity)))
                        .addToBackStack(null)
                        .commit()
            }
        } else {
            if (this@SegmentActivity.segmentVisible) {
                supportFragmentManager.popBackStack()
            }
        }

        // Stored after the transaction so the next call compares against the state just requested.
        this@SegmentActivity.segmentVisible = segmentVisible
    }

    ////////////////////////////////////////
    // Segment onclick listeners section  //
    ////////////////////////////////////////

    // Opens the clicked item split by day
    fun onDayViewClicked(view: View) {
        openRightSegment(PeriodType.DAY)
    }

    // Opens the clicked item split by week
    fun onWeekViewClicked(view: View) {
        openRightSegment(PeriodType.WEEK)
    }

    // Opens the clicked item split by month
    fun onMonthViewClicked(view: View) {
        openRightSegment(PeriodType.MONTH)
    }

    // Opens the clicked item split by year
    fun onYearViewClicked(view: View) {
        openRightSegment(PeriodType.YEAR)
    }

    // Opens the clicked item split by category
    fun onCategoryViewClicked(view: View) {
        openRightSegment(PeriodType.CATEGORY)
    }

    fun openRightSegment(segmentType: PeriodType) {
        // Order matters: the add button is dropped and the drawer closed before the current
        // fragment is read and then replaced.
        getSegmentFragment().refreshUi()
        setSegmentVisible(false)
        mRightDrawerFragment.closeDrawer()
        getSegmentFragment().also { categoryFragment ->
            val fromSegmentType = categoryFragment.getSegmentType()
            val title = categoryFragment.getItemTitle(mMoreData)
            // The entry name joins the two types' string forms, e.g. MONTH and DAY give
            // "MONTH:DAY"; onUpClicked pops to this name.
            val backStack = "$fromSegmentType:$segmentType"

            // Copy old states to a new bundle, then add new values.
            val newArgs: Bundle = Bundle(categoryFragment.requireArguments()).also {
                it.putSerializable("segment_type", segmentType)
                it.putInt("category_id", categoryFragment.getGroupCategoryId(mMoreData))
                it.putInt("start_date", categoryFragment.getGroupStartDate(mMoreData))
                it.putInt("end_date", categoryFragment.getGroupEndDate(mMoreData.key))

                it.putSerializable("from_segment_type", fromSegmentType)
                it.putCharSequence("title", title)
                it.putString("back_stack", backStack)
            }
            // The named entry lets Up remove this drill-in with everything pushed after it in one
            // pop.
            supportFragmentManager.beginTransaction()
                    .setCustomAnimations(R.animator.floating_window_open_from_center_fade_out, R.animator.floating_window_shrink_fade_out,
                            R.animator.floating_window_shrink_fade_in, R.animator.floating_window_open_from_center_fade_in)
                    .replace(R.id.segment_container, SegmentFragment.newInstance(newArgs))
                    .addToBackStack(backStack)
                    .commit()
        }
    }

    // Shows items for the same day range in different segments, on the left side.
    fun onSameRangeDayViewClicked(view: View) {
        openLeftSegment(PeriodType.DAY)
    }

    // Shows items for the same range in different segments, on the left side.
    fun onSameRangeWeekViewClicked(view: View) {
        openLeftSegment(PeriodType.WEEK)

    }

    // Shows items for the same month  range in different segments, on the left side.
    fun onSameRangeMonthViewClicked(view: View) {
        openLeftSegment(PeriodType.MONTH)
    }

    // Shows items for the same year range in different segments, on the left side.
    fun onSameRangeYearViewClicked(view: View) {
        openLeftSegment(PeriodType.YEAR)
    }

    // Shows items for the same category range in different segments, on the left side.
    fun onSameRangeCategoryViewClicked(view: View) {
        openLeftSegment(PeriodType.CATEGORY)
    }

    fun openLeftSegment(segmentType: PeriodType) {
        getSegmentFragment().refreshUi()
        setSegmentVisible(false)
        mLeftDrawerFragment.closeDrawer()

        // Copy old states to a new bundle, then add new values.
        val newArgs: Bundle = Bundle(getSegmentFragment().requireArguments()).also {
            it.putSerializable("segment_type", segmentType)
        }

        // The entry is unnamed, so Back undoes one regroup step at a time.
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.animator.floating_window_open_from_center_link_fade_out, R.animator.floating_window_shrink_link_fade_out,
                        R.animator.floating_window_open_from_center_link_fade_out, R.animator.floating_window_shrink_link_fade_out)
                .replace(R.id.segment_container, SegmentFragment.newInstance(newArgs))
                .addToBackStack(null)
                .commit()
    }

    // Navigates to the origin segments.
    fun onUpClicked(view: View) {
        mLeftDrawerFragment.closeDrawer()
        // The inclusive pop below takes any add button entry too, as Back does.
        segmentVisible = false
        // The let block returns non-null Unit from popBackStack, so the finish branch runs only
        // when back_stack is absent, as on the top-level list opened from the launch extras.
        getSegmentFragment().requireArguments().getString("back_stack")?.let { backStack ->
            supportFragmentManager.popBackStack(backStack, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        } ?: finish().also { overridePendingTransition(R.anim.slide_in_to_up, R.anim.slide_out_to_down) }
    }

    override fun onBackPressed() {
        // Back first closes an open drawer, checking the right side before the left; only with
        // both closed does it pop or finish.
        if (mRightDrawerFragment.mDrawerLayout.isDrawerOpen(mRightDrawerFragment.mDrawer)) {
            mRightDrawerFragment.closeDrawer()
        } else if (mLeftDrawerFragment.mDrawerLayout.isDrawerOpen(mLeftDrawerFragment.mDrawer)) {
            mLeftDrawerFragment.closeDrawer()
        } else {
            getSegmentFragment().refreshUi()
            // Back pops the top back-stack entry, which removes the add button when it was pushed
            // last, so the flag is cleared to match.
            if (segmentVisible) {
                segmentVisible = false
            }
            overridePendingTransition(R.anim.slide_in_to_down, R.anim.slide_out_to_up)
            super.onBackPressed()
        }
    }

    override fun onPause() {
        super.onPause()
        // Drops the add button on pause so the bottom bar is restored when the activity returns.
        getSegmentFragment().refreshUi()
        setSegmentVisible(false)
    }

    override fun onTagFilterChanged(tags: SparseIntArray) {
        // The tag set itself is not read here; any change just reruns the list's filters.
        getSegmentFragment().refreshFilters()
    }
}
