/*
 * Fills one item_row view from the cursor's current row and sends a tap on the row back to
 * VelbeNor for editing. The display preferences are cached in fields by load and must be reloaded
 * when they change. The column indexes are looked up once, by initColumns or lazily on the first
 * bindView, and are reused for every later row. One tag map is reused across rows and both tag
 * boxes.
 */
package app.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.SpannableStringBuilder;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.database.CurrencyRegistry;
import app.format.CurrencySpanFormatter;
import app.format.DateOrder;
import app.format.PrefsReader;
import app.format.TagBinder;
import app.format.ViewFormatter;
import app.format.YearFormat;

import com.velbenor.R;
import com.velbenor.VelbeNor;
import com.velbenor.views.FlowLayout;

/**
 * Binds item rows (layout item_row, cursor columns of ItemSeriesDao.itemColumns): date, category,
 * amount with currency, memo and tags. A tap opens the item on the main screen for editing.
 */
public class ExpenseItemBinder implements View.OnClickListener {
    public final Context context;
    private DateOrder dateOrder;
    private char dateSeparator;
    private boolean largeFont;
    private boolean currencyAfterAmount;
    private boolean useNegSign;
    /**
     * -1 marks column indexes not yet read; bindView looks them up while this stays negative.
     */
    private int idColumn = -1;
    private int dateColumn;
    private int amountColumn;
    private int categoryColumn;
    private int memoColumn;
    private int currencyColumn;
    private int tagColumn;
    private int tag2Column;
    /**
     * Scratch map, refilled from each row's tag column before its chips are bound.
     */
    private final SparseIntArray tags = new SparseIntArray();

    public ExpenseItemBinder(Context context, SharedPreferences prefs) {
        this.context = context;
        // Preferences are read at once, so the binder is usable before any later load call.
        load(prefs);
    }

    /**
     * Reads the display preferences again: date order and separator, font size, where the currency
     * goes and how a negative amount is written.
     */
    public void load(SharedPreferences prefs) {
        dateOrder = PrefsReader.getDateOrder(prefs);
        dateSeparator = PrefsReader.getDateSeparator(prefs);
        largeFont = PrefsReader.getFontSize(prefs).isLarge();
        currencyAfterAmount = PrefsReader.isShowCurrencyAfterAmount(prefs);
        useNegSign = PrefsReader.isUseNegSign(prefs);
    }

    /**
     * A null cursor returns at once and keeps the earlier indexes; a column missing from the
     * cursor gets index -1.
     */
    public void initColumns(Cursor cursor) {
        if (cursor == null) {
            return;
        }
        idColumn = cursor.getColumnIndex("_id");
        dateColumn = cursor.getColumnIndex("item_date");
        amountColumn = cursor.getColumnIndex("amount");
        categoryColumn = cursor.getColumnIndex("category_id");
        memoColumn = cursor.getColumnIndex("memo");
        currencyColumn = cursor.getColumnIndex("currency_id");
        tagColumn = cursor.getColumnIndex("tag_ids");
        tag2Column = cursor.getColumnIndex("tag2_ids");
    }

    /**
     * Called once per new row view; this one binder is the click listener of every row.
     */
    public void initViews(View view) {
        view.setOnClickListener(this);
    }

    public void bindView(View view, Cursor cursor) {
        if (idColumn < 0) {
            initColumns(cursor);
        }
        // The item id rides on the row as its tag; onClick reads it back as an int.
        view.setTag(cursor.getInt(idColumn));
        float size = largeFont ? 18 : 14;
        StringBuilder date = new StringBuilder();
        ViewFormatter.appendDate(cursor.getInt(dateColumn), dateOrder, dateSeparator, YearFormat.YEAR_FORMAT_SHORT, date);
        setText(view, R.id.item_date, date, size);
        // An unknown category id still gets a name, because CurrencyRegistry falls back to the
        // loader's default item.
        setText(view, R.id.item_category, CurrencyRegistry.sCategory.get(cursor.getInt(categoryColumn)).name, size);
        Currency currency = CurrencyRegistry.sCurrency.get(cursor.getInt(currencyColumn));
        CurrencySpanFormatter formatter = currencyAfterAmount ? CurrencySpanFormatter.suffixShort : CurrencySpanFormatter.prefixShort;
        setText(view, R.id.item_amount, formatter.format(currency, cursor.getInt(amountColumn), useNegSign, new SpannableStringBuilder()), size);
        String memo = cursor.getString(memoColumn);
        TextView memoView = view.findViewById(R.id.item_memo);
        // A null or empty memo hides the memo line, so the row collapses; a recycled row that gets
        // a memo shows the line again.
        memoView.setVisibility(memo == null || memo.isEmpty() ? View.GONE : View.VISIBLE);
        setText(view, R.id.item_memo, memo, size);
        // tags, then tags 2, go into the row's tag box; chips left over from a recycled row hide
        TagBinder.parseTagIds(tags, cursor.getString(tagColumn));
        // The second bind starts at the count the first one returned, so both tag sets share one
        // container, with the first set's chips ahead of the second's.
        int shown = TagBinder.bindTagsInContainer(LayoutInflater.from(context), view, tags, 0);
        TagBinder.parseTagIds(tags, cursor.getString(tag2Column));
        shown = TagBinder.bindTagsInContainer(LayoutInflater.from(context), view, tags, shown);
        FlowLayout tagBox = (FlowLayout) view.getTag(R.id.tag_container);
        // Chips beyond the shown count are hidden, not removed. For example, a recycled row that
        // had five chips and now shows two hides the chips at indexes 2 to 4. A row without a tag
        // container skips this.
        for (int i = shown; tagBox != null && i < tagBox.getChildCount(); i++) {
            tagBox.getChildAt(i).setVisibility(View.GONE);
        }
    }

    private static void setText(View row, int id, CharSequence text, float size) {
        TextView textView = row.findViewById(id);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    @Override
    public void onClick(View view) {
        // Opens VelbeNor, whose onCreate loads the item with this id and shows it for editing.
        context.startActivity(new Intent(context, VelbeNor.class).putExtra(VelbeNor.EXTRA_ITEM_ID, (int) view.getTag()));
    }
}
