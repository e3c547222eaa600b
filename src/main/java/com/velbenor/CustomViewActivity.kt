/*
 * Runs a custom date-range report in two stages. First it shows an input fragment seeded from the
 * stored start and end dates, and writes each date change back to shared preferences. When a range
 * is chosen, one back-stack transaction swaps in a totals fragment and a right-hand menu drawer.
 * The drawer is locked closed until that happens and is locked again once popping the back stack
 * empties the drawer container. The segment click handlers reuse the arguments built in
 * onRangeSelected, so they need a range to have been selected first.
 */
package com.velbenor

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.SparseIntArray
import android.view.MenuItem
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentManager
import app.format.AmountFormatUtils
import app.format.PrefsReader
import app.format.TagBinder
import app.settings.BaseActivity
import app.settings.CustomViewInputFragment
import app.settings.DateSeriesCallback
import app.settings.Refreshable
import app.settings.PeriodType as SegmentType
import app.settings.TotalsFragment
import java.util.GregorianCalendar

class CustomViewActivity : BaseActivity(), DateSeriesCallback, Refreshable, FragmentManager.OnBackStackChangedListener {
    lateinit var inputFragment: CustomViewInputFragment
    lateinit var viewMenu: ViewMenuFragment
    lateinit var prefs: SharedPreferences
    /**
     * Stays null until onRangeSelected stores the totals arguments; launchSegment force-unwraps
     * it, so it throws if no range was selected.
     */
    var customViewArgs: Bundle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.custom_view)
        actionBar.setDisplayHomeAsUpEnabled(true)

        // Mode 0 is MODE_PRIVATE on the default preferences file, the same file that
        // onStartDateChanged and onEndDateChanged write to.
        prefs = getSharedPreferences(android.preference.PreferenceManager.getDefaultSharedPreferencesName(this), 0)

        val fromDate = PrefsReader.getDate(prefs, "customStartDate")
        val toDate = PrefsReader.getDate(prefs, "customEndDate")

        inputFragment = CustomViewInputFragment.newInstance(fromDate, toDate)
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.custom_view_content, inputFragment)
        transaction.commit()

        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        // Locked because the right drawer holds no menu fragment until onRangeSelected adds one.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        // listen for back stack changes
        val fragmentManager = supportFragmentManager
        // onBackStackChanged re-locks the drawer when a back press pops the totals transaction.
        fragmentManager.addOnBackStackChangedListener(this)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Slides back the opposite way of launchSegment.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // CLEAR_TOP returns to an existing main activity instance and drops everything above
            // it; other menu items return false without calling super.
            val upIntent = Intent(this, VelbeNor::class.java)
            upIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(upIntent)
            return true
        }
        return false
    }

    override fun onButton2Clicked() {
    }

    fun onDayViewClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        launchSegment(SegmentType.DAY)
    }

    fun onWeekViewClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        launchSegment(SegmentType.WEEK)
    }

    fun onMonthViewClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        launchSegment(SegmentType.MONTH)
    }

    fun onYearViewClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        launchSegment(SegmentType.YEAR)
    }

    fun onCategoryViewClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        launchSegment(SegmentType.CATEGORY)
    }

    fun launchSegment(type: SegmentType) {
        // Closes the drawer first, so it is not left open when the user comes back; viewMenu is
        // lateinit and only set in onRangeSelected.
        viewMenu.closeDrawer()
        val intent = Intent(this, SegmentActivity::class.java)
                .putExtras(customViewArgs!!)
                .putExtra("segment_type", type)
                .putExtra("custom_view", true)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    /**
     * A null date is passed through unchanged to PrefsReader.putDate.
     */
    override fun onStartDateChanged(startDate: GregorianCalendar?) {
        PrefsReader.putDate(prefs, "customStartDate", startDate)
    }

    override fun onEndDateChanged(endDate: GregorianCalendar?) {
        PrefsReader.putDate(prefs, "customEndDate", endDate)
    }

    override fun onRangeSelected(
            fromDate: GregorianCalendar,
            toDate: GregorianCalendar,
            categoryId: Int,
            tagIds: SparseIntArray,
            memo: String) {
        val transaction = supportFragmentManager.beginTransaction()
        // enter, exit, pop-enter and pop-exit animations
        transaction.setCustomAnimations(R.animator.segment_slide_in, R.animator.segment_slide_out, R.animator.segment_slide_in, R.animator.segment_slide_out)
        // Removing the input and adding totals and menu in one back-stack entry means a back press
        // reverses all three together.
        transaction.remove(inputFragment)

        val args = Bundle()
        AmountFormatUtils.putStartDate(args, fromDate)
        AmountFormatUtils.putEndDate(args, toDate)
        args.putInt("category_id", categoryId)
        // Tag ids are flattened to a single string so they fit in the Bundle.
        args.putString("tag", TagBinder.formatTagIds(tagIds))
        args.putString("memo", memo)

        // Kept so launchSegment can forward the same range, category, tags and memo to
        // SegmentActivity.
        customViewArgs = args

        val view = TotalsFragment()
        view.arguments = args
        transaction.replace(R.id.totals_container, view)

        // A new menu fragment is built on every selection, scoped to the chosen category with
        // showAll off.
        viewMenu = ViewMenuFragment()
        val menuArgs = Bundle()
        menuArgs.putInt("categoryId", categoryId)
        menuArgs.putBoolean("showAll", false)
        viewMenu.arguments = menuArgs

        transaction.replace(R.id.right_drawer, viewMenu)

        transaction.addToBackStack(null)
        transaction.commit()

        // Unlocked only once the menu fragment is part of the committed transaction.
        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    override fun onButton1Clicked() {
        // Uses the drawer and drawer view held by viewMenu, so it requires onRangeSelected to have
        // run.
        viewMenu.mDrawerLayout.openDrawer(viewMenu.mDrawer)
    }

    override fun onBackStackChanged() {
        // A null result means the menu transaction was popped, so the drawer must not be swiped
        // open onto an empty container.
        if (supportFragmentManager.findFragmentById(R.id.right_drawer) == null) {
            findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }
    }
}
