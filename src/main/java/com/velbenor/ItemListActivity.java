/*
 * Lists items from ItemSeriesDao, filtered and sorted by shared preferences, and shows
 * per-currency totals plus a filter description above the list. onCreate binds the views,
 * preferences, an empty tag map, the adapter and a bottom action bar fragment. onStart and the
 * SelectionListener callbacks run refreshList, which rereads preferences, requeries, swaps the
 * adapter cursor and recomputes totals. Menu items flip the sort order or font size in preferences
 * and then refresh or redraw. Every field is set in onCreate, and any method that reads one
 * earlier throws.
 */
package com.velbenor;

import app.database.CurrencyRegistry;
import app.database.ItemSeriesDao;
import app.format.AmountFormatUtils;
import app.format.FontSize;
import app.format.PrefsReader;
import app.format.SortOrder;
import app.settings.BaseActivity;
import app.settings.BottomActionBarFragment;
import app.settings.Currency;
import app.settings.SelectionListener;
import app.settings.TotalsAdapter;


import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class ItemListActivity extends BaseActivity implements SelectionListener {
  public TextView filterInfoTextView;
  public ListView itemListView;
  public TotalsAdapter itemListAdapter;
  public TextView totalTextView;
  public SharedPreferences prefs;
  public SparseIntArray tagMap;
  
  /**
   * The order matters: the row binder and tag map are loaded from preferences before the query,
   * and the totals loop walks the same cursor the adapter now holds.
   */
  public void refreshList() {
    TotalsAdapter adapter = this.itemListAdapter;
    if (adapter == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mItemListAdapter");
      throw null;
    }
    
    SharedPreferences pref = this.prefs;
    if (pref == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mPref");
      throw null;
    }
    // Rereads the row display settings so rows bound from the new cursor match the current
    // preferences.
    adapter.rowBinder.load(pref);
    
    List sep = PrefsReader.SEPARATORS;
    pref = this.prefs;
    if (pref == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mPref");
      throw null;
    }
    SparseIntArray array = this.tagMap;
    if (array == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mTagMap");
      throw null;
    }
    // Fills the shared tagMap from preferences, and the query below reads this same array, so this
    // call must come first.
    PrefsReader.loadFilterTags(pref, array);
    
    ItemSeriesDao dao = ItemSeriesDao.sInstance;
    if (dao == null) {
      Intrinsics.throwUninitializedPropertyAccessException("sInstance");
      throw null;
    }
    String[] columns = ItemSeriesDao.itemColumns;
    pref = this.prefs;
    if (pref == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mPref");
      throw null;
    }
    
    // A missing viewSign key counts as 0.
    int viewSign = pref.getInt("viewSign", 0);
    array = this.tagMap;
    if (array == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mTagMap");
      throw null;
    }
    
    pref = this.prefs;
    if (pref == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mPref");
      throw null;
    }
    boolean excFilter = PrefsReader.isExcludeFilterTag(pref);
    
    pref = this.prefs;
    if (pref == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mPref");
      throw null;
    }
    boolean isAllFilter = PrefsReader.isAllFilterTag(pref);
    
    pref = this.prefs;
    if (pref == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mPref");
      throw null;
    }
    
    boolean asc = PrefsReader.getSortOrder(pref).isAscending();
    // The query gets the column list, the stored sign, the filled tag map, both tag-filter flags
    // and the sort direction; the remaining arguments are fixed at 0 or null here.
    Cursor cursor = dao.queryItemsFiltered(
        columns,
        0,
        0,
        0,
        viewSign,
        array,
        excFilter,
        isAllFilter,
        null,
        0,
        asc
    );
    adapter = this.itemListAdapter;
    if (adapter == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mItemListAdapter");
      throw null;
    }
    
    // The adapter takes the new cursor before the totals loop, so both work from one cursor and
    // its position must be reset afterwards.
    adapter.changeCursor(cursor);
    
    // Totals are keyed by currency id, and each value is a one-element long array that is updated
    // in place without a second put. Example: rows (currency 1, 500), (currency 1, 250), (currency
    // 2, 100) give {1: [750], 2: [100]}.
    SparseArray<long[]> totals = new SparseArray<>();
    // Position -1 is before the first row, so the first moveToNext lands on row 0 even if the
    // cursor was moved elsewhere.
    cursor.moveToPosition(-1);
    
    int amountIndex = cursor.getColumnIndex("amount");
    int cursIdIndex = cursor.getColumnIndex("currency_id");
    
    while (cursor.moveToNext()) {
      CurrencyRegistry registry = CurrencyRegistry.sCurrency;
      if (registry == null) {
        Intrinsics.throwUninitializedPropertyAccessException("sCurrency");
        throw null;
      }
      // The map key is the id of the Currency object the registry returns for the row's
      // currency_id, not the raw column value.
      Currency currency = (Currency) registry.get(cursor.getInt(cursIdIndex));
      long[] value = totals.get(currency.id);
      if (value == null) {
        value = new long[1];
        totals.put(currency.id, value);
      }
      
      // Amounts are read as int but summed into a long, so the running total can exceed the int
      // range.
      value[0] += cursor.getInt(amountIndex);
    }
    
    // Puts the cursor back before the first row, so the adapter does not inherit the end position
    // the loop left behind.
    cursor.moveToPosition(-1);
    List sepa = PrefsReader.SEPARATORS;
    pref = this.prefs;
    if (pref == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mPref");
      throw null;
    }
    
    boolean isShowCurr = PrefsReader.isShowCurrencyAfterAmount(pref);
    
    pref = this.prefs;
    if (pref == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mPref");
      throw null;
    }
    
    // The totals map becomes formatted text, using the show-currency-after-amount and
    // negative-sign preferences and a fixed -2 argument.
    SpannableStringBuilder total = AmountFormatUtils.buildAmountText(totals, isShowCurr, -2, PrefsReader.isUseNegSign(pref));
    TextView totalText = this.totalTextView;
    if (totalText == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mTotalTextView");
      throw null;
    }
    totalText.setText((CharSequence)total);
    
    pref = this.prefs;
    if (pref == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mPref");
      throw null;
    }
    array = this.tagMap;
    if (array == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mTagMap");
      throw null;
    }
    
    StringBuilder info = AmountFormatUtils.buildDescription(this, pref, array);
    // The filter description is shown only when non-empty; 0 is View.VISIBLE. An empty description
    // hides the view entirely with GONE.
    if (info.length() > 0) {
      TextView textView = this.filterInfoTextView;
      if (textView == null) {
        Intrinsics.throwUninitializedPropertyAccessException("mFilterInfoTextView");
        throw null;
      }
      
      textView.setText(info);
      textView = this.filterInfoTextView;
      if (textView == null) {
        Intrinsics.throwUninitializedPropertyAccessException("mFilterInfoTextView");
        throw null;
      }
      
      textView.setVisibility(0);
      return;
    }
    
    TextView textView = this.filterInfoTextView;
    if (textView == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mFilterInfoTextView");
      throw null;
    }
    
    textView.setVisibility(View.GONE);
  }
  
  @Override
  public void onChartClicked() {
      throw new IllegalStateException("Chart button is clicked");
  }
  
  @Override
  public void onSelectClicked() {
      throw new IllegalStateException("Left button is clicked");
  }
  
  /**
   * refreshList reads viewSign from preferences, so a new sign takes effect only once it has been
   * stored there.
   */
  @Override
  public void onSignChanged() {
      refreshList();
  }
  
  @Override
  public void onBackPressed() {
      super.onBackPressed();
      // Called after super.onBackPressed so the slide animation applies to this activity's
      // finishing transition.
      overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_item_list);
      
      ActionBar actionBar = getActionBar();
      // Throws if the theme provides no action bar, before the up arrow is enabled.
      Intrinsics.checkNotNull(actionBar);
      actionBar.setDisplayHomeAsUpEnabled(true);
      
      View view = findViewById(R.id.filterInfoView);
      Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
      this.filterInfoTextView = (TextView) view;
      
      view = findViewById(R.id.totalView);
      Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
      this.totalTextView = (TextView) view;
      Typeface typeface = this.totalTextView.getTypeface();
      Intrinsics.checkNotNullExpressionValue(typeface, "getTypeface(...)");
      
      // Opens the default shared preferences file by name in mode 0, which is
      // Context.MODE_PRIVATE.
      SharedPreferences sharedPrefs = getSharedPreferences(
        android.preference.PreferenceManager.getDefaultSharedPreferencesName(this),
        0
      );
      Intrinsics.checkNotNullExpressionValue(sharedPrefs, "getDefaultSharedPreferences(...)");
      
      this.prefs = sharedPrefs;
      // Starts empty; refreshList fills it from preferences on every refresh.
      this.tagMap = new SparseIntArray();
      
      FragmentManager supportFragmentManager = this.getSupportFragmentManager();
      supportFragmentManager.getClass();
      FragmentTransaction transaction = supportFragmentManager.beginTransaction();
      
      Bundle bundle = new Bundle();
      // The bottom action bar gets an empty argument bundle and replaces whatever fragment already
      // sits in bottomActionBarFrame.
      Fragment fragment = new BottomActionBarFragment();
      fragment.setArguments(bundle);
      
      int index = R.id.bottomActionBarFrame;
      transaction.replace(index, fragment);
      transaction.commit();
      
      view = this.findViewById(R.id.itemListView);
      Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
      this.itemListView = (ListView) view;
      
      sharedPrefs = this.prefs;
      if (sharedPrefs == null) {
          Intrinsics.throwUninitializedPropertyAccessException("mPref");
          throw null;
      }
      
      // The adapter has no cursor yet; it gets its first one when onStart calls refreshList.
      TotalsAdapter adapter = this.itemListAdapter = new TotalsAdapter(this, sharedPrefs);
      ListView outerListViewC = this.itemListView;
      
      if (outerListViewC == null) {
          Intrinsics.throwUninitializedPropertyAccessException("mItemListView");
          throw null;
      }
      
      outerListViewC.setAdapter(adapter);
      
      outerListViewC = this.itemListView;
      
      if (outerListViewC == null) {
          Intrinsics.throwUninitializedPropertyAccessException("mItemListView");
          throw null;
      }
      // The ListView shows noItemText instead whenever the adapter reports zero rows.
      outerListViewC.setEmptyView(this.findViewById(R.id.noItemText));
      
      List sep = PrefsReader.SEPARATORS;
      sharedPrefs = this.prefs;
      if (sharedPrefs == null) {
          Intrinsics.throwUninitializedPropertyAccessException("mPref");
          throw null;
      }
      SortOrder sortOrder = PrefsReader.getSortOrder(sharedPrefs);
      // In ascending order the end of the list is the place of interest, so Integer.MAX_VALUE is
      // passed as the position to request the far end.
      if (sortOrder.isAscending()) {
          outerListViewC = this.itemListView;
          
          if (outerListViewC == null) {
              Intrinsics.throwUninitializedPropertyAccessException("mItemListView");
              throw null;
          }
          
          outerListViewC.setSelection(Integer.MAX_VALUE);
      }
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    Intrinsics.checkNotNullParameter(item, "item");
    switch (item.getItemId()) {
      case android.R.id.home:
      case R.id.action_home: {
        // The home and up actions share this branch and start VelbeNor with the same flag value
        // the custom view action uses.
        Intent intent = new Intent(this, VelbeNor.class);
        intent.setFlags(335544320);
        startActivity(intent);
        return true;
      }
      case R.id.action_settings: {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
        return true;
      }
      // Flips the stored sort order: ascending writes the DESC value and anything else writes ASC
      // under descPref. apply updates the in-memory preferences at once, so the refreshList that
      // follows already sees the new order.
      case R.id.action_item_desc: {
        List sep = PrefsReader.SEPARATORS;
        SharedPreferences prefs = this.prefs;
        if (prefs == null) {
          Intrinsics.throwUninitializedPropertyAccessException("mPref");
          throw null;
        }
        
        boolean isAsc = PrefsReader.getSortOrder(prefs).isAscending();
        SortOrder order = isAsc ? SortOrder.DESC : SortOrder.ASC;
        prefs.edit().putString("descPref", order.prefValue).apply();
        refreshList();
        return true;
      }
      // Flips the font size between LARGE and SMALL, reloads the row binder and redraws the
      // visible rows with invalidateViews without running a new query. The menu title follows
      // through onPrepareOptionsMenu.
      case R.id.action_item_size: {
        List sep = PrefsReader.SEPARATORS;
        SharedPreferences prefs = this.prefs;
        if (prefs == null) {
           Intrinsics.throwUninitializedPropertyAccessException("mPref");
           throw null;
        }
        
        boolean isLarge = PrefsReader.getFontSize(prefs).isLarge();
        FontSize size = isLarge ? FontSize.SMALL : FontSize.LARGE;
        prefs.edit().putString("fontSizePref", size.prefValue).apply();
        TotalsAdapter adapter = this.itemListAdapter;
        if (adapter == null) {
          Intrinsics.throwUninitializedPropertyAccessException("mItemListAdapter");
          throw null;
        }
        
        prefs = this.prefs;
        if (prefs == null) {
          Intrinsics.throwUninitializedPropertyAccessException("mPref");
          throw null;
        }
        
        adapter.rowBinder.load(prefs);
        AbsListView view = this.itemListView;
        if (view == null) {
          Intrinsics.throwUninitializedPropertyAccessException("mItemListView");
          throw null;
        }
        
        view.invalidateViews();
        return true;
       }
       case R.id.action_custom_view: {
         BaseActivity activity = this;
         Intent intent = new Intent(activity, CustomViewActivity.class).setFlags(335544320);
         startActivity(intent);
         return true;
        }
        default: {
          // Returning false leaves unhandled items to other handlers.
          return false;
        }
    }
  }
  
  @Override
  public void onTagFilterChanged(SparseIntArray tags) {
    // The tags argument is not used; refreshList reloads the tag map from preferences instead.
    refreshList();
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    Intrinsics.checkNotNullParameter(menu, "menu");
    MenuInflater inflater = this.getMenuInflater();
    int index = R.menu.main_items;
    inflater.inflate(index, menu);
    return true;
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();
    TotalsAdapter adapter = this.itemListAdapter;
    if (adapter == null) {
        Intrinsics.throwUninitializedPropertyAccessException("mItemListAdapter");
        throw null;
    }
    // Hands the adapter a null cursor so it no longer holds the one from the last refresh.
    adapter.changeCursor(null);
  }
  
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    Intrinsics.checkNotNullParameter(menu, "menu");
    MenuItem item = menu.findItem(R.id.action_item_size);
    List sep = PrefsReader.SEPARATORS;
    SharedPreferences prefs = this.prefs;
    if (prefs == null) {
        Intrinsics.throwUninitializedPropertyAccessException("mPref");
        throw null;
    }
    FontSize fontSize = PrefsReader.getFontSize(prefs);
    
    // The title names what the toggle will do: a large font offers to decrease, a small one to
    // increase.
    int title = fontSize.isLarge() ? R.string.action_decrease_size : R.string.action_increase_size;
    item.setTitle(title);
    return super.onPrepareOptionsMenu(menu);
  }
  
  @Override
  public void onStart() {
    super.onStart();
    // Refreshing in onStart means a return from settings or another screen shows the current
    // preferences and data.
    refreshList();
  }
}
