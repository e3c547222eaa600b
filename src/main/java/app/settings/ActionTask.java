/*
 * Runs one of two jobs chosen by kind: kind 0 shows a long toast on the activity of the Fragment
 * passed as target, and kind 1 rebuilds the per-category memo suggestion cache of an
 * ExpenseQueryHelper. The rebuild reads every memo hint into a set and scans the items dated
 * within the last twelve months. It groups each item's memo under its category when the set
 * contains that memo, sorts each group with SortComparator(2), and stores at most ten memo strings
 * per category in manager.cache. Any other kind does nothing.
 */
package app.settings;

import android.database.Cursor;
import android.util.SparseArray;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;

import androidx.collection.SimpleArrayMap;
import androidx.fragment.app.Fragment;

import app.data.ExpenseQueryHelper;
import app.data.MemoStat;
import app.database.DbEntityLoader;
import app.database.ItemSeriesDao;
import app.format.AmountFormatUtils;
import app.schema.SchemaInitializer;
import app.widget2.WidgetViewUtils;

public final class ActionTask implements Runnable
{
    /**
     * Selects the branch in run; target must be a Fragment for kind 0 and an ExpenseQueryHelper
     * for kind 1, or the cast throws ClassCastException.
     */
    public final int kind;
    public final Object target;

    public ActionTask(int kind, Object target)
    {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run()
    {
        switch (kind)
        {
        case 0: //  Runs on UI thread
            Toast.makeText(((Fragment) target).getActivity(), 2131755347, Toast.LENGTH_LONG).show();
            break;
        case 1: {
            ExpenseQueryHelper manager = (ExpenseQueryHelper) target;

            GregorianCalendar lastYear = AmountFormatUtils.today();
            GregorianCalendar today = AmountFormatUtils.today();
            // Both calendars start from today(), and only one is moved back twelve months, so a
            // today in month 3 gives a window start in month 3 of the previous year.
            lastYear.add(GregorianCalendar.MONTH, -12);

            // memo maps for all categories
            SparseArray topCategoryMemos = new SparseArray();
            // Memos that are not found in memo_hints are skipped later, so only hinted memos can
            // become suggestions.
            HashSet<String> knownMemos = new HashSet<>();

            // get all known memos
            DbEntityLoader db = ItemSeriesDao.sMemoHintsInstance;
            Cursor c = db.database.query("memo_hints", ItemSeriesDao.idMemoColumns,
                                         null, null, null, null, null);
            // On failure the cursor is passed to closeQuietly with the error and the error is
            // rethrown, so the run stops; on success it is passed with null.
            try
            {
                int memoIndex = c.getColumnIndex("memo");
                while (c.moveToNext())
                    knownMemos.add(c.getString(memoIndex));
            }
            catch (Throwable e)
            {
                WidgetViewUtils.closeQuietly(c, e);
                throw e;
            }
            WidgetViewUtils.closeQuietly(c, null);

            // get memos of the last year for all categories
            ItemSeriesDao item = ItemSeriesDao.sInstance;
            // Packs a date as year<<9 | month<<5 | day with Calendar's zero-based month. The day
            // fits in 5 bits and the month in 4, so packed values sort like dates, e.g. month 3,
            // day 15 gives year*512 + 111.
            int dateFrom = (lastYear.get(GregorianCalendar.YEAR) << 9) |
                (lastYear.get(GregorianCalendar.MONTH) << 5) |
                lastYear.get(GregorianCalendar.DAY_OF_MONTH);
            int dateTo = (today.get(GregorianCalendar.YEAR) << 9) |
                (today.get(GregorianCalendar.MONTH) << 5) |
                today.get(GregorianCalendar.DAY_OF_MONTH);
            c = item.queryItemsFiltered(ExpenseQueryHelper.COLUMNS, -1, dateFrom, dateTo,
                                        0, null, false, false, null, 0, null);
            try
            {
                // loop over all items
                int categoryIndex = c.getColumnIndex("category_id");
                int memoIndex = c.getColumnIndex("memo");
                while (c.moveToNext())
                {
                    // add memo to category map
                    int categoryId = c.getInt(categoryIndex);
                    String memo = c.getString(memoIndex);
                    if (memo == null || memo.length() == 0)
                        continue;
                    // only known memo hints
                    if (!knownMemos.contains(memo))
                        continue;
                    // add to category
                    SchemaInitializer.addValue(topCategoryMemos, categoryId, memo);
                }
            }
            catch (Throwable e)
            {
                WidgetViewUtils.closeQuietly(c, e);
                throw e;
            }
            WidgetViewUtils.closeQuietly(c, null);

            // rank memos
            SparseArray memoStats = new SparseArray(topCategoryMemos.size());
            int categoryCount = topCategoryMemos.size();
            for (int catIndex = 0; catIndex < categoryCount; ++catIndex)
            {
                // Each category value is a SimpleArrayMap whose values are MemoStat objects; they
                // are copied into a list so they can be sorted.
                SimpleArrayMap memos = (SimpleArrayMap) topCategoryMemos.valueAt(catIndex);
                int memosSize = memos.size();
                List memoStat = new ArrayList(memosSize);
                for (int memoIndex = 0; memoIndex < memosSize; ++memoIndex)
                    memoStat.add(memos.valueAt(memoIndex));

                // sort by weight
                if (memoStat.size() > 1)
                {
                    SortComparator comparator = new SortComparator(2);
                    if (memoStat.size() > 1)
                        Collections.sort(memoStat, comparator);
                }
                // put immutable list in map
                List img = Collections.unmodifiableList(memoStat);
                // memoStats keeps the same category keys as topCategoryMemos.
                memoStats.put(topCategoryMemos.keyAt(catIndex), img);
            }

            // add the top 10 memos of each category to the cache
            synchronized (manager.cache)
            {
                // Clearing and refilling happen under one lock on manager.cache, so code that also
                // locks it never sees a half-rebuilt cache; categories without any hinted memo get
                // no entry.
                manager.cache.clear();
                int statCount = memoStats.size();
                for (int statIndex = 0; statIndex < statCount; ++statIndex)
                {
                    int categoryId = memoStats.keyAt(statIndex);
                    List memoList = (List) memoStats.valueAt(statIndex);
                    // Keeps at most ten memos in sorted order, e.g. 14 ranked memos give 10 and 3
                    // give 3.
                    int topN = Math.min(memoList.size(), 10);
                    List topList = new ArrayList(topN);
                    for (int i = 0; i < topN; ++i)
                        topList.add(((MemoStat) memoList.get(i)).memo);
                    List img = Collections.unmodifiableList(topList);
                    manager.cache.put(categoryId, img);
                }
            }
            break;
        }
        default:
            // ignore

            break;
        }
    }

}
