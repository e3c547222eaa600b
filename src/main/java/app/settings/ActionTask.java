package app.settings;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.os.Build;
import android.util.SparseArray;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;

import app.data.MemoHintCache;
import app.data.MemoStat;
import app.database.DbEntityLoader;
import app.database.ItemSeriesDao;
import app.format.AmountFormatUtils;
import app.schema.SchemaInitializer;
import app.widget2.WidgetViewUtils;

/**
 * kind selects the action in run(). The type of target depends on kind, and kind 0 must run on the
 * UI thread.
 */
public final class ActionTask implements Runnable
{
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
            Toast.makeText(((SettingsFragment) target).n(), 2131755347, Toast.LENGTH_LONG).show();
            break;
        case 1: {
            MemoHintCache manager = (MemoHintCache) target;

            // The ranking window covers the last 12 months up to today, with both ends inclusive.
            GregorianCalendar lastYear = AmountFormatUtils.today();
            GregorianCalendar today = AmountFormatUtils.today();
            lastYear.add(GregorianCalendar.MONTH, -12);

            // memo maps for all categories
            SparseArray topCategoryMemos = new SparseArray();
            // Only memos present in memo_hints are ranked. Other memos in items are ignored.
            HashSet<String> knownMemos = new HashSet<>();

            // get all known memos
            DbEntityLoader db = ItemSeriesDao.memoHintsInstance;
            Cursor c = db.database.query("memo_hints", ItemSeriesDao.memoHintColumns,
                                         null, null, null, null, null);
            try
            {
                int memoIndex = c.getColumnIndex("memo");
                while (c.moveToNext())
                    knownMemos.add(c.getString(memoIndex));
            }
            catch (Throwable e)
            {
                WidgetViewUtils.closeFinally(c, e);
                throw e;
            }
            WidgetViewUtils.closeFinally(c, null);

            // get memos of the last year for all categories
            ItemSeriesDao item = ItemSeriesDao.sInstance;
            int dateFrom = (lastYear.get(GregorianCalendar.YEAR) << 9) |
                (lastYear.get(GregorianCalendar.MONTH) << 5) |
                lastYear.get(GregorianCalendar.DAY_OF_MONTH);
            int dateTo = (today.get(GregorianCalendar.YEAR) << 9) |
                (today.get(GregorianCalendar.MONTH) << 5) |
                today.get(GregorianCalendar.DAY_OF_MONTH);
            c = item.queryItemsFiltered(MemoHintCache.COLUMNS, -1, dateFrom, dateTo,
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
                    // Null and empty memos never reach the per-category maps.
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
                WidgetViewUtils.closeFinally(c, e);
                throw e;
            }
            WidgetViewUtils.closeFinally(c, null);

            // rank memos
            SparseArray memoStats = new SparseArray(topCategoryMemos.size());
            int categoryCount = topCategoryMemos.size();
            // Each category's memos are copied to a list and sorted by weight. Lists of one entry
            // skip the sort.
            for (int catIndex = 0; catIndex < categoryCount; ++catIndex)
            {
                o.j_2 memos = (o.j_2) topCategoryMemos.valueAt(catIndex);
                int memosSize = memos.e;
                S0.b_2 memoStat = new S0.b_2(memosSize);
                for (int memoIndex = 0; memoIndex < memosSize; ++memoIndex)
                    memoStat.add(memos.j(memoIndex));

                // sort by weight
                if (memoStat.size() > 1)
                {
                    SortComparator comparator = new SortComparator(2);
                    if (memoStat.size() > 1)
                        Collections.sort(memoStat, comparator);
                }
                // put immutable list in map
                S0.b_2 img = com.google.android.gms.internal.play_billing.A_2.a(memoStat);
                memoStats.put(topCategoryMemos.keyAt(catIndex), img);
            }

            // add the top 10 memos of each category to the cache
            synchronized (manager.cache)
            {
                // Clearing and refilling under the cache lock means readers holding the same lock
                // never see a half-built cache. Categories with no memo in the window drop out.
                manager.cache.clear();
                int statCount = memoStats.size();
                for (int statIndex = 0; statIndex < statCount; ++statIndex)
                {
                    int categoryId = memoStats.keyAt(statIndex);
                    List memoList = (List) memoStats.valueAt(statIndex);
                    // Each category keeps at most 10 memos, or fewer if it has fewer.
                    int topN = Math.min(memoList.size(), 10);
                    S0.b_2 topList = new S0.b_2(topN);
                    for (int i = 0; i < topN; ++i)
                        topList.add(((MemoStat) memoList.get(i)).memo);
                    S0.b_2 img = com.google.android.gms.internal.play_billing.A_2.a(topList);
                    manager.cache.put(categoryId, img);
                }
            }
            break;
        }
        case 2:
        {
            i0.m_2 owner = (i0.m_2) target;
            QueuedTask task = new QueuedTask(4, owner);
            ((j0.j_2) owner.d).f(task);
            break;
        }
        case 3:
        {
            Activity activity = (Activity) target;
            // An activity that is already finishing is not recreated.
            if (!activity.isFinishing())
            {
                int sdk = Build.VERSION.SDK_INT;
                if (sdk >= Build.VERSION_CODES.P)
                    activity.recreate();
                else
                {
                    // On API 26 and 27 the reflective path needs the method in r.d_2.f. Without
                    // it, or without the other fields, a plain recreate runs.
                    boolean isApi26or27 = sdk == Build.VERSION_CODES.O || sdk == Build.VERSION_CODES.O_MR1;
                    Method method = r.d_2.f;
                    boolean done = false;
                    if ((!isApi26or27 || method != null) && (r.d_2.e != null || r.d_2.d != null))
                    {
                        try {
                            // If the token or thread is null, done stays false and the plain
                            // recreate below runs.
                            final Object oldToken = r.d_2.c.get(activity);
                            if (oldToken != null)
                            {
                                final Object thread = r.d_2.b.get(activity);
                                if (thread != null)
                                {
                                    Application application = activity.getApplication();
                                    final r.c callback = new r.c(activity);
                                    application.registerActivityLifecycleCallbacks(callback);
                                    r.d_2.g.post(new E0.e_2(callback, oldToken, 5, false));
                                    try {
                                        if (isApi26or27)
                                        {
                                            method.invoke(thread, oldToken, null, null, 0, false, null, null, false, false);
                                        }
                                        else activity.recreate();
                                    } finally {
                                        // In finally, so this follow-up is posted even when the
                                        // invocation throws.
                                        r.d_2.g.post(new E0.e_2(application,
                                                                callback, 6, false));
                                    }
                                    // done is set only when the reflective path completed. Any
                                    // Throwable leaves it false and falls back to recreate().
                                    done = true;
                                }
                            }
                        } catch (Throwable e_1) {
                            // fall back to a plain recreate
                        }
                    }
                    if (!done)
                        activity.recreate();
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
