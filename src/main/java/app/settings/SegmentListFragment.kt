/*
 * Shows item amounts grouped into date segments in an expandable list, with subclasses choosing
 * segment size, bounds, titles and date formatter. updateCursor folds each loaded row into
 * dataMap, keyed by segment start and then currency, and holds a running sum that wrapCursor
 * exposes as the group cursor. Selected groups are kept in selectedGroups as start key to group
 * position. startCompare turns them into start and end date arrays for CompareActivity, and
 * openChart sends the flattened amounts to LineGraphActivity. Item cursors of expanded groups are
 * collected in a static list and closed in onDestroyView.
 */
package app.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.util.SparseArray
import android.util.SparseBooleanArray
import android.util.SparseIntArray
import android.view.View
import android.widget.AdapterView
import android.widget.ExpandableListView
import app.format.DateOrder
import app.format.DateLayout
import app.format.PrefsReader
import app.format.AmountFormatUtils
import app.format.TagBinder
import app.settings.PeriodType as SegmentType
import app.database.CurrencyRegistry
import app.database.ItemSeriesDao
import app.database.CursorDataLoader
import com.velbenor.CompareActivity
import com.velbenor.LineGraphActivity
import com.velbenor.R
import com.velbenor.SegmentActivity
import java.util.GregorianCalendar

@Suppress("DEPRECATION")
abstract class SegmentListFragment : SegmentFragment(),
  AdapterView.OnItemLongClickListener, ExpandableListView.OnGroupClickListener,
  ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupExpandListener {
  /**
   * Read from the arguments in onAttach; a value above 0 turns off group selection and puts the
   * category name in the title.
   */
  @JvmField
  var categoryId: Int = 0
  lateinit var dateFormatPref: DateOrder
  @JvmField
  var separator: Char = '/'
  /**
   * Makes the scroll to the last group in updateCursor happen once per instance, so later reloads
   * keep the user's scroll position.
   */
  var hasAutoScrolled: Boolean = false
  /**
   * Maps a selected group's date key to its group position: startCompare reads the keys, and
   * refreshUi reads the positions to find the rows to re-enable.
   */
  @JvmField
  val selectedGroups: SparseIntArray = SparseIntArray()
  /**
   * Group positions currently expanded, kept by onGroupExpand and onGroupCollapse; any entry
   * blocks long-click selection.
   */
  val expandedGroups: SparseBooleanArray = SparseBooleanArray()
  @JvmField
  val calendar: GregorianCalendar = GregorianCalendar()

  /**
   * Last date of the segment starting at firstPosition, cut to endDate when a range end is set,
   * e.g. getMaxCount 150 with endDate 120 gives 120, and with endDate 0 gives 150.
   */
  fun getLimitedPosition(firstPosition: Int): Int {
    val lastPosition = getMaxCount(firstPosition)
    return if (endDate > 0)
      Math.min(lastPosition, endDate)
    else
      lastPosition
  }

  override fun getGroupEndDate(firstPosition: Int): Int {
    return getLimitedPosition(firstPosition)
  }

  override fun getItemTitle(e: MoreData): CharSequence {
    return e.title
  }

  /**
   * Builds the group rows from the aggregated dataMap rather than the raw item rows, so dataMap
   * must be assigned before this runs.
   */
  override fun wrapCursor(cursor: Cursor): Cursor {
    val dataMap = getDataMap()
    val hasPositions = PrefsReader.getSortOrder(getPreferences()).isAscending()
    return PackedDateCursor(dataMap, hasPositions)
  }

  abstract fun createDateFormatter(): DateLayout

  /**
   * With 5 groups in descending order, position 0 selects keyAt(4), the largest key. A second
   * toggle of the same group deletes it and re-enables the row, whose disabled state marks the
   * selection.
   */
  fun toggleGroupSelection(view: View, groupPosition: Int) {
    // group positions count from the end unless the list is ascending
    val date = if (PrefsReader.getSortOrder(getPreferences()).isAscending())
      getDataMap().keyAt(groupPosition)
    else
      getDataMap().keyAt(getDataMap().size() - groupPosition - 1)
    // -1 means not selected, since stored values are group positions of 0 or more.
    val position = selectedGroups.get(date, -1)
    if (position >= 0) {
      selectedGroups.delete(date)
      view.isEnabled = true
    } else {
      view.isEnabled = false
      selectedGroups.put(date, groupPosition)
    }
    // The host activity must be both a Marker and a SegmentActivity, or these casts throw; it is
    // told whether any selection remains.
    val handler = requireActivity() as Marker
    (handler as SegmentActivity).setSegmentVisible(hasFilter())
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // group selection only in the list without tag or category
    if (customView || categoryId > 0) return

    listView().setOnItemLongClickListener(this)
    listView().setOnGroupClickListener(this)
    listView().setOnGroupExpandListener(this)
    listView().setOnGroupCollapseListener(this)
  }

  override fun refreshFilters() {
    // Date order and separator are read before super.refreshFilters so they are current when the
    // base refresh runs.
    dateFormatPref = PrefsReader.getDateOrder(getPreferences())
    separator = PrefsReader.getDateSeparator(getPreferences())
    super.refreshFilters()
  }

  /**
   * Keys come from a SparseIntArray in ascending order, so both arrays are in date order. For
   * example, startDate 105, selected keys 100 and 130, getMaxCount giving 129 and 159, and endDate
   * 150 produce starts [105, 130] and ends [129, 150].
   */
  override fun startCompare() {
    val prevChecked = selectedGroups
    val startDates = IntArray(prevChecked.size())
    var dataPos = 0
    while (dataPos < startDates.size) {
      startDates[dataPos] = Math.max(prevChecked.keyAt(dataPos), startDate)
      dataPos++
    }
    val endDates = IntArray(startDates.size)
    for (i in startDates.indices) {
      endDates[i] = getLimitedPosition(prevChecked.keyAt(i))
    }
    val context: Activity = requireActivity()
    val intent = Intent(context, CompareActivity::class.java)
    intent.putExtra("start_dates", startDates)
    intent.putExtra("end_dates", endDates)
    // segment type carried by this list's arguments, NONE if absent
    val extras = arguments
    var segmentType = SegmentType.NONE
    if (extras != null) {
      val saved = extras.getSerializable("segment_type") as SegmentType?
      if (saved != null) {
        segmentType = saved
      }
    }
    intent.putExtra("segment_type", segmentType)
    intent.putExtra("date_formatter_type", createDateFormatter())
    startActivity(intent)
    // Slide-in animation to match the one used by openChart.
    context.overridePendingTransition(R.anim.enter_right, R.anim.exit_left)
  }

  override fun getSegmentType(): SegmentType {
    return getLastSegmentType()
  }

  /**
   * The filter is ignored; every group uses the list's category argument, 0 when absent.
   */
  override fun getGroupCategoryId(filter: MoreData): Int {
    return requireArguments().getInt("category_id", 0)
  }

  /**
   * Cuts the first segment so it begins at the range start rather than before it.
   */
  override fun getGroupStartDate(filter: MoreData): Int {
    val date = filter.key
    return if (startDate > 0) Math.max(date, startDate) else date
  }

  /**
   * The tag view takes its tags from the "tag" argument, with sign 0 and no exclude or all-tags
   * flags. The plain list takes sign, tags and both flags from preferences. In both cases
   * filterCounts is filled in place before the query reads it.
   */
  override fun loadCursor(): Cursor {
    val loader = if (customView) {
      val args = requireArguments()
      val tagFilter: String = args.getString("tag", "")
      TagBinder.parseTagIds(filterCounts, tagFilter)
      ItemSeriesDao.sInstance.queryItemsFiltered(
        queryColumns, categoryId, startDate, endDate, 0,
        filterCounts, false, false, memo, 0, null
      )
    } else {
      val viewSign = getPreferences().getInt("viewSign", 0)
      PrefsReader.loadFilterTags(getPreferences(), filterCounts)
      ItemSeriesDao.sInstance.queryItemsFiltered(
        queryColumns, categoryId, startDate, endDate, viewSign,
        filterCounts, PrefsReader.isExcludeFilterTag(getPreferences()),
        PrefsReader.isAllFilterTag(getPreferences()), memo, 0, null
      )
    }
    return loader
  }

  override fun openChart() {
    // Nothing to chart until updateCursor has filled dataMap.
    if (dataMap == null) {
      return
    }
    val context: Activity = requireActivity()
    val intent = Intent(context, LineGraphActivity::class.java)
    intent.putExtra("title", context.title)
    intent.putExtra("data", AmountFormatUtils.flattenAmounts(getDataMap()))
    intent.putExtra("date_formatter_type", createDateFormatter())
    startActivity(intent)
    context.overridePendingTransition(R.anim.enter_right, R.anim.exit_left)
  }

  override fun refreshUi() {
    // clear the selection and re-enable the selected rows that are visible
    if (selectedGroups.size() > 0) {
      // Turns each selected group position into a child index of the list view. For example, first
      // visible 10 with 1 header gives 9, so a group at flat position 12 is child 3. Off-screen
      // groups have no child view and are skipped.
      val firstPosition = listView().firstVisiblePosition - listView().headerViewsCount
      for (i in 0 until selectedGroups.size()) {
        val flatPos = ExpandableListView.getPackedPositionForGroup(
          selectedGroups.valueAt(i)
        )
        val viewPos = listView().getFlatListPosition(flatPos)
        val visibleIndex = viewPos - firstPosition
        if (visibleIndex >= 0 && visibleIndex < listView().childCount) {
          listView().getChildAt(visibleIndex).isEnabled = true
        }
      }
      selectedGroups.clear()
    }
  }

  /**
   * Once any group is selected, taps toggle selection and return true so the group does not
   * expand; otherwise false lets the list expand it.
   */
  override fun onGroupClick(parent: ExpandableListView, v: View, groupPosition: Int, id: Long): Boolean {
    if (!hasFilter()) return false
    toggleGroupSelection(v, groupPosition)
    return true
  }

  override fun onItemLongClick(
    parent: AdapterView<*>?,
    view: View,
    position: Int,
    id: Long
  ): Boolean {
    // The group is -1 when the flat position maps to no group.
    val packedPos = listView().getExpandableListPosition(position)
    val group = ExpandableListView.getPackedPositionGroup(packedPos)
    // long click selects a group only while no group is expanded
    if (group == -1 || expandedGroups.size() > 0 || listView().isGroupExpanded(group)) {
      return false
    }
    toggleGroupSelection(view, group)
    return true
  }

  override fun onGroupExpand(groupPosition: Int) {
    expandedGroups.put(groupPosition, true)
  }

  abstract fun getDateKey(date: Int): Int

  abstract fun getLastSegmentType(): SegmentType

  /**
   * Rows with the same segment key and currency add up. For example, (key K, currency 1, 300), (K,
   * 1, 200) and (K, 2, 50) give dataMap[K] = {1: [500], 2: [50]}. The one-element LongArray is
   * changed in place, and amounts are summed as long.
   */
  override fun updateCursor(loader: CursorDataLoader, newCursor: Cursor) {
    val dataMap = SparseArray<SparseArray<LongArray>>()
    val dateCol = newCursor.getColumnIndex("item_date")
    val valInt = newCursor.getColumnIndex("amount")
    val currencyCol = newCursor.getColumnIndex("currency_id")
    // Rewinds in case the cursor was already read, so no row is missed.
    newCursor.moveToPosition(-1)
    while (newCursor.moveToNext()) {
      val dateKey = getDateKey(newCursor.getInt(dateCol))
      val currencyId = newCursor.getInt(currencyCol)
      var currencyMap: SparseArray<LongArray>? = dataMap.get(dateKey)
      if (currencyMap == null) {
        currencyMap = SparseArray()
        dataMap.put(dateKey, currencyMap)
      }
      var segment: LongArray? = currencyMap.get(currencyId)
      if (segment == null) {
        segment = longArrayOf(0)
        currencyMap.put(currencyId, segment)
      }
      segment[0] += newCursor.getInt(valInt).toLong()
    }
    // dataMap is assigned before super.updateCursor so that wrapCursor sees the new totals.
    this.dataMap = dataMap
    super.updateCursor(loader, newCursor)
    val size = getDataMap().size()
    // in ascending order, scroll to the end once
    if (!hasAutoScrolled) {
      if (PrefsReader.getSortOrder(getPreferences()).isAscending()) {
        hasAutoScrolled = true
        // size is the group count, so this selects past the last group and scrolls to the end.
        listView().setSelection(size)
      }
    }
  }

  override fun createAdapter(context: Context): SegmentGroupAdapter {
    return ExpenseTreeAdapter(this, context)
  }

  /**
   * Returns the last date of the segment that starts at startDate; getLimitedPosition clips it to
   * endDate.
   */
  abstract fun getMaxCount(startDate: Int): Int

  override fun onGroupCollapse(groupPosition: Int) {
    expandedGroups.delete(groupPosition)
  }

  /**
   * Decides whether taps select or expand, and is sent to SegmentActivity after each toggle.
   */
  override fun hasFilter(): Boolean {
    return selectedGroups.size() > 0
  }

  /**
   * Category 7 named "Food", title "Trip" and range label "Monthly" give "Food Trip Monthly".
   * Without a title this becomes "Food Monthly", and with neither the empty-title resource is
   * used. A category id above 0 must be present in CurrencyRegistry.sCategory, or the cast throws.
   */
  override fun onAttach(context: Context) {
    super.onAttach(context)
    val args = requireArguments()
    categoryId = args.getInt("category_id", 0)
    // title: category name, given title, then the range label
    val nonCategoryTitle = args.getCharSequence("title")
    val title: CharSequence
    if (!nonCategoryTitle.isNullOrEmpty() || categoryId > 0) {
      val dateRangeTitle: CharSequence = getText(getTitleRes())
      val titleBuilder = StringBuilder()
      if (categoryId > 0) {
        val category = CurrencyRegistry.sCategory.get(categoryId) as Category
        titleBuilder.append(category.name)
      }
      if (!nonCategoryTitle.isNullOrEmpty()) {
        if (categoryId > 0) {
          titleBuilder.append(' ')
        }
        titleBuilder.append(nonCategoryTitle)
      }
      titleBuilder.append(' ')
      titleBuilder.append(dateRangeTitle)
      title = titleBuilder
    } else {
      title = getText(getEmptyTitleRes())
    }
    this.title = title
  }

  abstract fun getTitleRes(): Int

  abstract fun getEmptyTitleRes(): Int

  abstract fun buildTitle(prefixLen: Int): StringBuilder

  override fun onDestroyView() {
    super.onDestroyView()
    // Closing a cursor can make the list query a group's items again, which adds to the list.
    val cursors = ArrayList(childCursors)
    childCursors.clear()
    for (cursor in cursors) cursor.close()
  }

  /**
   * childCursors is static, so it is shared by every instance, and destroying any list closes all
   * tracked cursors.
   */
  companion object {
    // The item cursors of expanded groups, closed with the list.
    private val childCursors = ArrayList<Cursor>()

    @JvmStatic
    fun trackCursor(cursor: Cursor) {
      childCursors.add(cursor)
    }

    /**
     * Only the three columns that updateCursor reads by name.
     */
    val queryColumns = arrayOf(
      "amount",
      "currency_id",
      "item_date"
    )
  }
}
