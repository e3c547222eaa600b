/*
 * Supplies the rows of a widget list, one per category, each showing the category name and a
 * formatted amount summary. The constructor decodes the per-category amounts and the category id
 * strings from the launching Intent's extras once. onCreate loads the default preferences, and
 * onDataSetChanged queries those categories and caches the cursor with its column indices.
 * getViewAt and getItemId read the cursor at a position, so onDataSetChanged must run before them
 * or they throw; getCount returns 0 until then. onDestroy closes the current cursor.
 */
package app.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseArray;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.List;

import app.database.CategoryDao;
import app.format.AmountFormatUtils;
import app.format.PrefsReader;
import app.widget2.WidgetViewUtils;
import kotlin.jvm.internal.Intrinsics;

public final class CategoryListFactory
  implements RemoteViewsService.RemoteViewsFactory
{
  public final Context context;
  public Cursor categoryCursor;
  public SharedPreferences prefs;
  public final String[] categoryIds;
  public int nameColumn;
  public int idColumn;
  /**
   * Maps each category id to a SparseArray of key to a one-element long[] value; only the
   * constructor fills it.
   */
  public final SparseArray itemsByCategory;

  @Override
  public final RemoteViews getLoadingView()
  {
    // Returning null lets the host use its default loading view.
    return null;
  }

  @Override
  public final int getViewTypeCount()
  {
    return 1;
  }

  @Override
  public final boolean hasStableIds()
  {
    // Holds because getItemId returns the category _id read from the cursor row.
    return true;
  }

  @Override
  public final void onCreate()
  {
    SharedPreferences prefs = this.context.getSharedPreferences(android.preference.PreferenceManager.getDefaultSharedPreferencesName(this.context), 0);
    Intrinsics.checkNotNullExpressionValue(prefs, "getDefaultSharedPreferences(...)");
    this.prefs = prefs;
  }

  @Override
  public final void onDestroy()
  {
    if (this.categoryCursor != null)
    {
      Cursor categoryCursor = this.categoryCursor;
      if (categoryCursor == null) {
        Intrinsics.throwUninitializedPropertyAccessException("mCategoryCursor");
        throw null;
      }
      categoryCursor.close();
    }
  }

  @Override
  public final int getCount()
  {
    // Before the first onDataSetChanged there is no cursor, so the list reports itself as empty
    // instead of throwing.
    if (this.categoryCursor != null)
    {
      Cursor categoryCursor = this.categoryCursor;
      if (categoryCursor != null)
        return categoryCursor.getCount();
      Intrinsics.throwUninitializedPropertyAccessException("mCategoryCursor");
      throw null;
    }
    return 0;
  }

  @Override
  public final RemoteViews getViewAt(int position)
  {
    Cursor categoryCursor = this.categoryCursor;
    if (categoryCursor == null)
    {
      Intrinsics.throwUninitializedPropertyAccessException("mCategoryCursor");
      throw null;
    }
    categoryCursor.moveToPosition(position);
    RemoteViews views = new RemoteViews(context.getPackageName(), 2131492994);
    categoryCursor = this.categoryCursor;
    if (categoryCursor == null)
    {
      Intrinsics.throwUninitializedPropertyAccessException("mCategoryCursor");
      throw null;
    }
    views.setTextViewText(2131296622, categoryCursor.getString(nameColumn));
    categoryCursor = this.categoryCursor;
    if (categoryCursor == null)
    {
      Intrinsics.throwUninitializedPropertyAccessException("mCategoryCursor");
      throw null;
    }
    int categoryId = categoryCursor.getInt(idColumn);
    // Looks up the amounts decoded for this category; the result is null when the Intent carried
    // no block for that id.
    SparseArray items = (SparseArray)itemsByCategory.get(categoryId);
    List separators = PrefsReader.SEPARATORS;
    SharedPreferences prefs = this.prefs;
    if (prefs == null)
    {
      Intrinsics.throwUninitializedPropertyAccessException("mPref");
      throw null;
    }
    // Formatting preferences are read for every row, so a changed setting shows on the next redraw
    // without recreating the factory.
    boolean showCurrencyAfterAmount = PrefsReader.isShowCurrencyAfterAmount(prefs);
    prefs = this.prefs;
    if (prefs == null)
    {
      Intrinsics.throwUninitializedPropertyAccessException("mPref");
      throw null;
    }
    boolean useNegSign = PrefsReader.isUseNegSign(prefs);
    StringBuilder builder = new StringBuilder();
    AmountFormatUtils.appendAmounts(items, showCurrencyAfterAmount, useNegSign, builder);
    views.setTextViewText(2131296623, builder);
    return views;
  }

  @Override
  public final long getItemId(int position)
  {
    Cursor categoryCursor = this.categoryCursor;
    if (categoryCursor != null)
    {
      categoryCursor.moveToPosition(position);
      return (long)categoryCursor.getInt(idColumn);
    }
    Intrinsics.throwUninitializedPropertyAccessException("mCategoryCursor");
    throw null;
  }

  @Override
  public final void onDataSetChanged()
  {
    Category category = CategoryDao.NO_CATEGORY;
    // Each data change runs a new query and replaces the cursor, so both column indices are
    // resolved again against it; the previous cursor is closed first.
    if (this.categoryCursor != null) this.categoryCursor.close();
    this.idColumn = (this.categoryCursor = WidgetViewUtils.getCategoryDao().queryByIds(categoryIds)).getColumnIndex("_id");
    Cursor categoryCursor = this.categoryCursor;
    if (categoryCursor != null)
    {
      this.nameColumn = categoryCursor.getColumnIndex("name");
    } else
    {
      Intrinsics.throwUninitializedPropertyAccessException("mCategoryCursor");
      throw null;
    }
  }

  public CategoryListFactory(Context context, Intent intent)
  {
    super();
    Intrinsics.checkNotNullParameter(intent, "intent");
    this.context = context;
    Bundle extras = intent.getExtras();
    Intrinsics.checkNotNull(extras);
    long[] longArrData = extras.getLongArray("data");
    Intrinsics.checkNotNull(longArrData);
    // Flat layout: category id, entry count, then that many (key, value) pairs
    SparseArray categories = new SparseArray();
      // Example: data {5, 2, 10, 300, 11, 400, 7, 0} gives category 5 with entries 10 to {300} and
      // 11 to {400}, leaving i=6. It then gives category 7 with no entries, leaving i=8, the array
      // length, which ends the loop.
      int i = 0;
      while (i < longArrData.length) {
          int countIndex = i + 1;
          int categoryId = (int)longArrData[i];
          i += 2;
          int entryCount = (int)longArrData[countIndex];
          SparseArray entries = new SparseArray();
          int entry = 0;
          // The array must follow the layout exactly; a count that overruns the remaining longs
          // indexes past the end and throws ArrayIndexOutOfBoundsException.
          while (entry < entryCount) {
              int valueIndex = i + 1;
              int key = (int)longArrData[i];
              i += 2;
              entries.append(key, new long[]{ longArrData[valueIndex] });
              entry++;
          }
          // SparseArray.append with a key not above the last one falls back to put, so a repeated
          // category id replaces its earlier entries.
          categories.append(categoryId, entries);
      }
    this.itemsByCategory = categories;
    String[] stringIds = extras.getStringArray("str_ids");
    Intrinsics.checkNotNull(stringIds);
    // These id strings are the arguments to queryByIds in onDataSetChanged.
    this.categoryIds = stringIds;
  }
}
