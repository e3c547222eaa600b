/*
 * Builds the item cursor for a TotalsFragment from a Bundle of search arguments. TagBinder parses
 * the tag string into a SparseIntArray. That array is passed to queryItemsFiltered together with
 * the category, the date range and the memo, and the rows are ordered ascending or descending
 * according to the owner's sort preference.
 */
package app.settings;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseIntArray;

import app.database.CursorDataLoader;
import app.database.ItemSeriesDao;
import app.format.PrefsReader;
import app.format.TagBinder;

public final class TransactionLoader extends CursorDataLoader
{
    public final TotalsFragment owner;
    public final Bundle args;

    public TransactionLoader(Bundle args, TotalsFragment owner, Context context)
    {
        super(context);
        this.args = args;
        this.owner = owner;
    }

    @Override
    public Cursor buildCursor()
    {
        Bundle args = this.args;
        // convert tag list to SparseIntArray
        SparseIntArray tags = new SparseIntArray();
        // A missing tag key becomes an empty string, so parseTagIds never receives null from this
        // call.
        String tagst = args.getString("tag", "");
        TagBinder.parseTagIds(tags, tagst);
        // query items that match the search parameters
        ItemSeriesDao item = ItemSeriesDao.sInstance;
        return item.queryItemsFiltered(ItemSeriesDao.itemColumns,
                args.getInt("category_id", 0),
                args.getInt("start_date", -1),
                args.getInt("end_date", -1),
                0, tags, false, false,
                args.getString("memo"), 0,
                PrefsReader.getSortOrder(owner.mPref).isAscending());
    }

}
