/*
 * Drives the entry screen. A four-state calculator (calcState with a pending operator and
 * firstOperand) builds the amount in operand, and saveItem turns it into integer stored units and
 * writes a new item, a new series, or an update of the edited item. Editing starts when the intent
 * carries EXTRA_ITEM_ID: the item and, for a series member, its recurrence are copied into the
 * fields, and saving or deleting then finishes the activity. Loader 0 feeds the recent-items list,
 * whose selection array is rebuilt on every load, and the right drawer's ViewMenuFragment opens
 * the report screens.
 */
package com.velbenor;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.backup.BackupManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ResourceCursorAdapter;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import app.data.ExpenseQueryHelper;
import app.database.CurrencyDao;
import app.database.CurrencyRegistry;
import app.database.ItemSeriesDao;
import app.format.AmountFormatUtils;
import app.format.DateOrder;
import app.format.PrefsReader;
import app.format.RecurrenceFrequency;
import app.format.SubtotalPeriod;
import app.format.TagBinder;
import app.format.ViewFormatter;
import app.settings.BaseActivity;
import app.settings.CalcState;
import app.settings.ConfirmDialog;
import app.settings.Currency;
import app.settings.DateRangeDialog;
import app.settings.ColorPickerDialog;
import app.settings.DialogClickListener;
import app.settings.DialogClickListener2;
import app.settings.FloatingTextHider;
import app.settings.Item;
import app.settings.ItemClickListener;
import app.settings.ItemCursorLoader;
import app.settings.MemoSuggestAdapter;
import app.settings.Operator;
import app.settings.PeriodType;
import app.settings.ProviderFunction;
import app.settings.Series;
import app.settings.SeriesDialog;
import app.settings.SeriesExpander;
import app.settings.TagRemoveListener;
import app.settings.TagSelectionDialog;
import app.settings.TypefaceCursorAdapter;
import app.widget2.WidgetViewUtils;

import com.velbenor.views.FlowLayout;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.GregorianCalendar;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * The main screen: enters an expense or income on a calculator keypad, edits or deletes an
 * existing one, and lists the latest items.
 */
public class VelbeNor extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /** Intent extra: the id of the item to edit. */
    public static final String EXTRA_ITEM_ID = "item_id";
    /** Flags of the intents that return to the main screen. */
    public static final int DEFAULT_FLAGS = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;

    /**
     * Default shared preferences, set in onCreate and read by every display and save step.
     */
    public SharedPreferences prefs;
    /**
     * The category picker's cursor; saveItem checks its count and refuses to save when there are
     * no categories.
     */
    public Cursor categoryCursor;
    /**
     * Non-null while an existing item is edited; saving then updates that item and finishes the
     * screen.
     */
    public Item existingItem;
    /**
     * The edited item's series, or null. When it is non-null, save and delete ask how much of the
     * series to change.
     */
    public Series previousSeries;
    /**
     * Size of the recent selection array; toggleRecentItem indexes the array by list position, so
     * the recent list is expected to show no more rows than this.
     */
    public int recentItemCount = 20;
    public boolean[] recentItemSelected = new boolean[recentItemCount];
    public Spinner mCategorySpinner;
    public Spinner mCurrencySpinner;
    public View mFloatingTextLayout;
    /**
     * Tag ids of the two tag boxes; TagBoxDialog replaces these maps rather than editing them, and
     * they are cleared after a new item is saved.
     */
    public SparseIntArray mTag1Map = new SparseIntArray();
    public SparseIntArray mTag2Map = new SparseIntArray();
    public boolean hasTags;

    private TextView amountView;
    private RadioGroup signGroup;
    private Button dateButton;
    private AutoCompleteTextView memoView;
    private ListView recentList;
    private RecentItemsAdapter recentAdapter;
    /**
     * The entry date; it is kept after a save, so the next entry gets the same date.
     */
    private GregorianCalendar date = AmountFormatUtils.today();

    // calculator
    private CalcState calcState = CalcState.STATE_ZERO;
    /**
     * The pending operation between firstOperand and operand; it is NONE unless calcState is
     * STATE_OPERAND_OPERATOR or STATE_TWO_OPERANDS.
     */
    private Operator operator = Operator.NONE;
    private BigDecimal firstOperand = BigDecimal.ZERO;
    /**
     * The number being typed, as plain decimal text; an empty builder counts as zero in value and
     * shows as 0.
     */
    private final StringBuilder operand = new StringBuilder();

    // recurrence set through the repeat dialog; no frequency means no recurrence
    private GregorianCalendar seriesStart;
    /**
     * null for a series with no end, which is stored as 0.
     */
    private GregorianCalendar seriesEnd;
    private RecurrenceFrequency seriesFrequency;
    private int seriesInterval;
    private int seriesDay;
    /**
     * Set when the repeat dialog saved or removed a recurrence; together with previousSeries it
     * decides whether saveItem asks to replace the series.
     */
    private boolean seriesChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        amountView = findViewById(R.id.amount);
        signGroup = findViewById(R.id.sign_group);
        mCategorySpinner = findViewById(R.id.category);
        mCurrencySpinner = findViewById(R.id.currency);
        dateButton = findViewById(R.id.date_button);
        memoView = findViewById(R.id.memo);
        mFloatingTextLayout = findViewById(R.id.floating_text_layout);
        MemoSuggestAdapter memoAdapter = new MemoSuggestAdapter(this, memoView, (Function0) new ProviderFunction(1, this));
        memoView.setAdapter(memoAdapter);
        // an empty memo field offers the category's most used memos
        memoView.setOnClickListener(view -> {
            if (memoView.getText().length() == 0) {
                // Filtering on the empty string and opening the list when the filter completes
                // shows suggestions, even though AutoCompleteTextView's threshold normally needs
                // typed text.
                memoAdapter.getFilter().filter("", count -> memoView.showDropDown());
            }
        });
        recentList = findViewById(R.id.recent_list);
        recentList.setEmptyView(findViewById(R.id.recent_empty));
        recentAdapter = new RecentItemsAdapter(this);
        recentList.setAdapter(recentAdapter);

        // The pickers are filled first, because showItem and selectById below select in them and
        // scaleOf reads the selected currency.
        loadCursors();
        int itemId = getIntent().getIntExtra(EXTRA_ITEM_ID, 0);
        // Ids up to 0 mean a new entry; if loadItem finds nothing, existingItem stays null and the
        // screen opens as a new entry.
        if (itemId > 0) {
            existingItem = ItemSeriesDao.sInstance.loadItem(itemId);
        }
        if (existingItem != null) {
            showItem(existingItem);
            if (existingItem.seriesId > 0) {
                previousSeries = CurrencyRegistry.sSeries.get(existingItem.seriesId);
                // The series' recurrence is copied into the fields that the repeat dialog edits;
                // an end date of 0 means no end.
                seriesStart = packedDate(previousSeries.startDate);
                seriesEnd = previousSeries.endDate == 0 ? null : packedDate(previousSeries.endDate);
                seriesFrequency = previousSeries.frequency;
                seriesInterval = previousSeries.interval;
                seriesDay = previousSeries.day;
            }
            findViewById(R.id.delete_button).setVisibility(View.VISIBLE);
            setTitle(R.string.edit_item);
        } else {
            Currency currency = PrefsReader.getCurrency(prefs);
            // A new entry starts with the currency that PrefsReader reports as the default.
            selectById(mCurrencySpinner, currency.id);
        }
        showDate();
        showAmount();
        showRepeat();
        updateTagBoxes();
        // Only on a fresh start: after recreation, the fragment manager restores the drawer
        // fragment itself.
        if (savedInstanceState == null) {
            Bundle menuArgs = new Bundle();
            menuArgs.putBoolean("showAll", true);
            ViewMenuFragment viewMenu = new ViewMenuFragment();
            viewMenu.setArguments(menuArgs);
            getSupportFragmentManager().beginTransaction().replace(R.id.right_drawer, viewMenu, "viewMenu").commit();
        }
        // initLoader reuses a running or finished load across recreation instead of querying
        // again.
        LoaderManager.getInstance(this).initLoader(0, null, this);

        // Shown on every start until the "eula" preference holds the accepted value; it can't be
        // cancelled, so one of its buttons must be chosen.
        if (!"accepted_v0".equals(prefs.getString("eula", null))) {
            DialogClickListener listener = new DialogClickListener(this, 1);
            new AlertDialog.Builder(this)
                    .setTitle(R.string.eula)
                    .setMessage(R.string.eula_text)
                    .setCancelable(false)
                    .setPositiveButton(R.string.accept, listener)
                    .setNegativeButton(R.string.decline, listener)
                    .show();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // categories, currencies, tags and the display settings may have changed on their own screens
        loadCursors();
        updateTagBoxes();
        showDate();
        // The recent rows' display settings are reread before the loader restarts and rebinds
        // them.
        recentAdapter.binder.load(prefs);
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    /**
     * Reads the categories and currencies into the two pickers, keeping their selection.
     */
    public void loadCursors() {
        // Selections are read before the adapters are replaced, because a new adapter resets the
        // spinner to its first row.
        long categoryId = mCategorySpinner.getSelectedItemId();
        long currencyId = mCurrencySpinner.getSelectedItemId();
        categoryCursor = WidgetViewUtils.getCategoryDao().queryAll();
        // Orders rows by whether _id is negative, then by _id: ids -102, -101, 1, 2 come out as 1,
        // 2, -102, -101.
        Cursor currencyCursor = CurrencyDao.instance.database.query("currencies", CurrencyDao.COLUMNS_ID_NAME,
                null, null, null, null, "_id < 0, _id");
        mCategorySpinner.setAdapter(pickerAdapter(categoryCursor));
        mCurrencySpinner.setAdapter(pickerAdapter(currencyCursor));
        // A spinner that had no selection reports INVALID_ROW_ID, which matches no row, so it
        // stays on the new adapter's first row.
        selectById(mCategorySpinner, categoryId);
        selectById(mCurrencySpinner, currencyId);
    }

    private SimpleCursorAdapter pickerAdapter(Cursor cursor) {
        SimpleCursorAdapter adapter = new TypefaceCursorAdapter(this, android.R.layout.simple_spinner_item,
                ViewFormatter.NAME_COLUMNS, ViewFormatter.TEXT1_IDS, 0);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter.changeCursor(cursor);
        return adapter;
    }

    private static void selectById(Spinner spinner, long id) {
        // Linear search by row id; with no match, the spinner keeps its current selection.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemIdAtPosition(i) == id) {
                spinner.setSelection(i);
                return;
            }
        }
    }

    private void showItem(Item item) {
        selectById(mCategorySpinner, item.categoryId);
        selectById(mCurrencySpinner, item.currencyId);
        signGroup.check(item.amount < 0 ? R.id.income : R.id.expense);
        operand.setLength(0);
        // The stored integer is shown with the currency's decimal places, so 1234 at scale 2
        // becomes "12.34". Casting to long first keeps Math.abs correct for Integer.MIN_VALUE.
        operand.append(BigDecimal.valueOf(Math.abs((long) item.amount), scaleOf(selectedCurrency())).toPlainString());
        // The amount becomes a finished first operand, so a digit typed next appends to it and an
        // operator uses it.
        calcState = CalcState.STATE_ONE_OPERAND;
        date = packedDate(item.date);
        memoView.setText(item.memo);
        // Cloned, so tag edits on this screen don't change the cached Item.
        mTag1Map = item.tagMap.clone();
        mTag2Map = item.tag2Map.clone();
    }

    private static GregorianCalendar packedDate(int date) {
        // A packed date holds the year from bit 9 up, then a 4-bit month and a 5-bit day, so
        // 1036367 unpacks to year 2024, month 2, day 15. The month goes straight to
        // GregorianCalendar, which counts months from 0.
        return new GregorianCalendar((date >> 9) & 0xfff, (date >> 5) & 0xf, date & 0x1f);
    }

    private Currency selectedCurrency() {
        // Reads through CurrencyRegistry, so an id without a row yields the default currency.
        return CurrencyRegistry.sCurrency.get((int) mCurrencySpinner.getSelectedItemId());
    }

    /** Decimal places the stored amount of a currency has: cents, tenths (mi/km) or none. */
    private static int scaleOf(Currency currency) {
        if (currency.id == -101 || currency.id == -102) {
            return 1;
        }
        return currency.showDecimal ? 2 : 0;
    }

    // ---- calculator ----

    /** A keypad key: its tag is a digit, ".", "+", "-", "*", "/", "=", "C" or "T" (add tax). */
    public void onKeyClicked(View view) {
        String key = (String) view.getTag();
        switch (key) {
            // Clear resets the whole calculation, including a pending operator.
            case "C":
                calcState = CalcState.STATE_ZERO;
                operator = Operator.NONE;
                operand.setLength(0);
                break;
            case "T":
                addTax();
                break;
            // = acts only when there are two operands; the result becomes the sole operand,
            // rounded to the currency's scale by setResult.
            case "=":
                if (calcState == CalcState.STATE_TWO_OPERANDS) {
                    setResult(compute());
                    calcState = CalcState.STATE_ONE_OPERAND;
                    operator = Operator.NONE;
                }
                break;
            case "+":
                pressOperator(Operator.PLUS);
                break;
            case "-":
                pressOperator(Operator.MINUS);
                break;
            case "*":
                pressOperator(Operator.MULTIPLY);
                break;
            case "/":
                pressOperator(Operator.DIVIDE);
                break;
            default:
                // Any other tag is taken as a digit or "."; only its first character counts.
                typeDigit(key.charAt(0));
                break;
        }
        showAmount();
    }

    private void typeDigit(char c) {
        // A digit after a cleared display or after an operator starts a new operand; for example,
        // after "12 +" the state moves to STATE_TWO_OPERANDS with an empty operand.
        if (calcState == CalcState.STATE_ZERO || calcState == CalcState.STATE_OPERAND_OPERATOR) {
            operand.setLength(0);
            calcState = calcState == CalcState.STATE_ZERO ? CalcState.STATE_ONE_OPERAND : CalcState.STATE_TWO_OPERANDS;
        }
        int dot = operand.indexOf(".");
        if (c == '.') {
            // A second point, or any point for a currency with no decimals, is ignored; a leading
            // point becomes "0.".
            if (dot < 0 && scaleOf(selectedCurrency()) > 0) {
                operand.append(operand.length() == 0 ? "0." : ".");
            }
        } else if (dot < 0 || operand.length() - dot <= scaleOf(selectedCurrency())) {
            // A lone 0 is replaced, so typing 0 then 5 gives "5", not "05".
            if (operand.length() == 1 && operand.charAt(0) == '0') {
                operand.setLength(0);
            }
            operand.append(c);
        }
    }

    private void pressOperator(Operator op) {
        switch (calcState) {
            case STATE_ONE_OPERAND:
                firstOperand = value(operand);
                break;
            case STATE_TWO_OPERANDS:
                // chained: the pending operation is applied first
                firstOperand = compute();
                // firstOperand keeps the unrounded result while operand gets a rounded copy: 10 /
                // 3 leaves 3.3333333333 in firstOperand and "3.33" in operand at scale 2.
                setResult(firstOperand);
                break;
            case STATE_OPERAND_OPERATOR:
                // Pressing another operator right after one only replaces it.
                break;
            default:
                // With nothing typed, an operator is ignored.
                return;
        }
        operator = op;
        calcState = CalcState.STATE_OPERAND_OPERATOR;
    }

    private BigDecimal compute() {
        // operand is the second number; with operator NONE it is returned as it is.
        BigDecimal second = value(operand);
        switch (operator) {
            case PLUS:
                return firstOperand.add(second);
            case MINUS:
                return firstOperand.subtract(second);
            case MULTIPLY:
                return firstOperand.multiply(second);
            case DIVIDE:
                // Dividing by zero leaves the first operand unchanged instead of throwing
                // ArithmeticException.
                if (second.signum() == 0) {
                    return firstOperand;
                }
                // Ten decimal places keep repeating fractions finite, and setResult or
                // storedAmount rounds later: 10 / 3 gives 3.3333333333.
                return firstOperand.divide(second, 10, RoundingMode.HALF_UP);
            default:
                return second;
        }
    }

    private void addTax() {
        if (calcState == CalcState.STATE_ZERO) {
            return;
        }
        // A pending operation is completed first; with only an operator pending, the first operand
        // is taken and the operator is dropped.
        if (calcState == CalcState.STATE_TWO_OPERANDS) {
            setResult(compute());
        } else if (calcState == CalcState.STATE_OPERAND_OPERATOR) {
            setResult(firstOperand);
        }
        BigDecimal rate = BigDecimal.valueOf(PrefsReader.getTaxRate(prefs));
        // The rate is a fraction added to one: a rate of 0.08 on 100.00 gives 108.00 at scale 2.
        setResult(value(operand).multiply(BigDecimal.ONE.add(rate)));
        calcState = CalcState.STATE_ONE_OPERAND;
        operator = Operator.NONE;
    }

    private void setResult(BigDecimal result) {
        operand.setLength(0);
        // Rounds half up to the currency's scale: 3.3333333333 becomes "3.33" at scale 2 and "3"
        // at scale 0.
        operand.append(result.setScale(scaleOf(selectedCurrency()), RoundingMode.HALF_UP).toPlainString());
    }

    private static BigDecimal value(CharSequence text) {
        // Empty text counts as zero; a trailing point as in "12." still parses as 12.
        return text.length() == 0 ? BigDecimal.ZERO : new BigDecimal(text.toString());
    }

    private void showAmount() {
        StringBuilder text = new StringBuilder();
        if (calcState == CalcState.STATE_OPERAND_OPERATOR || calcState == CalcState.STATE_TWO_OPERANDS) {
            // Symbols are picked by operator.ordinal() - 1, so the Operator constants after the
            // first must run plus, minus, times, divide; operator is never NONE in these two
            // states.
            text.append(firstOperand.stripTrailingZeros().toPlainString()).append(' ')
                    .append("+-×÷".charAt(operator.ordinal() - 1)).append(' ');
        }
        // Right after an operator, only the first number and the symbol show, with no second
        // number yet.
        if (calcState != CalcState.STATE_OPERAND_OPERATOR) {
            text.append(operand.length() == 0 ? "0" : operand);
        }
        amountView.setText(text);
    }

    /** The amount on the display in the stored units of the currency, an income negative. */
    private int storedAmount() {
        // A pending operation is evaluated without changing the calculator; an operator with no
        // second number counts as just the first operand.
        BigDecimal result = calcState == CalcState.STATE_TWO_OPERANDS ? compute()
                : calcState == CalcState.STATE_OPERAND_OPERATOR ? firstOperand : value(operand);
        // 12.345 at scale 2 moves to 1234.5 and rounds half up to 1235; the income radio then
        // makes it -1235.
        int amount = result.movePointRight(scaleOf(selectedCurrency())).setScale(0, RoundingMode.HALF_UP).intValue();
        return signGroup.getCheckedRadioButtonId() == R.id.income ? -amount : amount;
    }

    // ---- date ----

    public void onDateClicked(View view) {
        new DatePickerDialog(this, (picker, year, month, day) -> {
            // DatePickerDialog and GregorianCalendar both count months from 0, so the picked
            // values go in unchanged.
            date = new GregorianCalendar(year, month, day);
            showDate();
        }, date.get(GregorianCalendar.YEAR), date.get(GregorianCalendar.MONTH),
                date.get(GregorianCalendar.DAY_OF_MONTH)).show();
    }

    private void showDate() {
        // The order and separator are read each time, so onRestart picks up changed settings.
        dateButton.setText(ViewFormatter.formatDate(AmountFormatUtils.toDateInt(date),
                PrefsReader.getDateOrder(prefs), PrefsReader.getDateSeparator(prefs)));
    }

    // ---- recurrence ----

    public void onRepeatClicked(View view) {
        new RepeatDialog().show(getSupportFragmentManager(), "repeat");
    }

    private void showRepeat() {
        Button button = findViewById(R.id.repeat_button);
        if (seriesFrequency == null) {
            button.setText(R.string.enter_recurrence);
            return;
        }
        // Indexed by seriesFrequency.ordinal(), so RecurrenceFrequency must list daily, weekly and
        // monthly in that order. Interval 2 weekly reads as series_every, "2 " and
        // series_weekly_1.
        int[] names = seriesInterval == 1
                ? new int[]{R.string.series_daily, R.string.series_weekly, R.string.series_monthly}
                : new int[]{R.string.series_daily_1, R.string.series_weekly_1, R.string.series_monthly_1};
        button.setText(getString(R.string.series_every) + " " + (seriesInterval == 1 ? "" : seriesInterval + " ")
                + getString(names[seriesFrequency.ordinal()]));
    }

    /** The recurrence editor of the main screen. */
    public static class RepeatDialog extends SeriesDialog {
        /**
         * The dialog works only inside VelbeNor; requireActivity throws once the dialog is
         * detached.
         */
        private VelbeNor owner() {
            return (VelbeNor) requireActivity();
        }

        @NonNull
        @Override
        public GregorianCalendar getDefaultDate() {
            return owner().date;
        }

        @NonNull
        @Override
        public DateOrder getDateFormatPref() {
            return PrefsReader.getDateOrder(owner().prefs);
        }

        @Override
        public char getSeparator() {
            return PrefsReader.getDateSeparator(owner().prefs);
        }

        @Override
        public Series getSeriesState() {
            VelbeNor owner = owner();
            // null tells the dialog there is no recurrence to show.
            if (owner.seriesFrequency == null) {
                return null;
            }
            // A temporary Series with id 0 carries the screen's recurrence; its amount, category
            // and tag fields are left at 0 or empty.
            return new Series(0, AmountFormatUtils.toDateInt(owner.seriesStart),
                    owner.seriesEnd == null ? 0 : AmountFormatUtils.toDateInt(owner.seriesEnd), owner.seriesFrequency,
                    owner.seriesInterval, owner.seriesDay, 0, 0, null, 0, new SparseIntArray());
        }

        @Override
        public void saveSeries(@NonNull GregorianCalendar start, GregorianCalendar end,
                               @NonNull RecurrenceFrequency frequency, int interval, int dayOfWeek) {
            VelbeNor owner = owner();
            owner.seriesStart = start;
            owner.seriesEnd = end;
            owner.seriesFrequency = frequency;
            owner.seriesInterval = interval;
            owner.seriesDay = dayOfWeek;
            // Marks the recurrence as edited, so saving an item of an existing series asks to
            // replace that series.
            owner.seriesChanged = true;
            owner.showRepeat();
        }

        @Override
        public void onCancelSelected() {
            VelbeNor owner = owner();
            // Removing counts as a change only when there was a recurrence. Start, end and
            // interval stay set but are ignored while the frequency is null.
            owner.seriesChanged = owner.seriesFrequency != null;
            owner.seriesFrequency = null;
            owner.showRepeat();
        }
    }

    // ---- period subtotal ----

    private void showSubtotal() {
        SubtotalPeriod period = PrefsReader.getSubtotalPeriod(prefs);
        GregorianCalendar start = AmountFormatUtils.today();
        GregorianCalendar end = AmountFormatUtils.today();
        StringBuilder header = new StringBuilder();
        if (period == SubtotalPeriod.ALL) {
            // a start time of 0 lists every item
            start.setTimeInMillis(0);
        } else {
            if (period == SubtotalPeriod.MONTH) {
                start.set(GregorianCalendar.DAY_OF_MONTH, 1);
                // getActualMaximum gives the month's real length, for example 29 for February in a
                // leap year.
                end.set(GregorianCalendar.DAY_OF_MONTH, end.getActualMaximum(GregorianCalendar.DAY_OF_MONTH));
            } else if (period == SubtotalPeriod.WEEK) {
                // Counts the days back to the week's first day. DAY_OF_WEEK runs from 1 (Sunday)
                // to 7, so a week start of 0 means Sunday. On a Wednesday (4) with week start 1,
                // (4 - 1 - 1 + 7) % 7 = 2 steps back to Monday, and adding 7 keeps the value
                // non-negative.
                int back = (start.get(GregorianCalendar.DAY_OF_WEEK) - 1 - PrefsReader.getWeekStart(prefs) + 7) % 7;
                start.add(GregorianCalendar.DAY_OF_MONTH, -back);
                // end is copied from start before six days are added, so it lands on the last day
                // of that week.
                end.setTimeInMillis(start.getTimeInMillis());
                end.add(GregorianCalendar.DAY_OF_MONTH, 6);
            }
            DateOrder order = PrefsReader.getDateOrder(prefs);
            char separator = PrefsReader.getDateSeparator(prefs);
            header.append(ViewFormatter.formatDate(AmountFormatUtils.toDateInt(start), order, separator));
            // A day subtotal shows one date, and ALL leaves the header empty.
            if (period != SubtotalPeriod.DAY) {
                header.append(" – ").append(ViewFormatter.formatDate(AmountFormatUtils.toDateInt(end), order, separator));
            }
        }
        SparseIntArray tags = new SparseIntArray();
        PrefsReader.loadFilterTags(prefs, tags);
        // The filter tags are loaded fresh for each dialog.
        new DateRangeDialog(this, header, PrefsReader.getViewSign(prefs), start, end, tags, prefs).show();
    }

    // ---- tags ----

    /** TagRemoveListener has taken a tag out of mTag1Map: the chips show what is left. */
    public void applyTag1Selection(SparseIntArray tagMap) {
        updateTagBoxes();
    }

    /** Shows the chosen tags as chips; the second box only when the showTag2 setting is on. */
    public void updateTagBoxes() {
        FlowLayout box1 = findViewById(R.id.tag1_box);
        TagBinder.bindTags(getLayoutInflater(), box1, mTag1Map, new TagRemoveListener(this));
        FlowLayout box2 = findViewById(R.id.tag2_box);
        // The second box is bound even while hidden, so it is up to date when the setting turns
        // on.
        box2.setVisibility(prefs.getBoolean("showTag2", false) ? View.VISIBLE : View.GONE);
        TagBinder.bindTags(getLayoutInflater(), box2, mTag2Map, null);
    }

    public void onTag1BoxClicked(View view) {
        showTagDialog(1);
    }

    public void onTagBox2Clicked(View view) {
        showTagDialog(2);
    }

    private void showTagDialog(int box) {
        TagBoxDialog dialog = new TagBoxDialog();
        Bundle args = new Bundle();
        args.putInt("box", box);
        dialog.setArguments(args);
        // Each box gets its own fragment tag, so the fragment manager can tell the dialogs of the
        // two boxes apart.
        dialog.show(getSupportFragmentManager(), "tag" + box);
    }

    /** Picks the tags of the first or second box (argument "box"); its other button creates a new tag. */
    public static class TagBoxDialog extends TagSelectionDialog {
        private boolean firstBox() {
            // Any box value other than 1 means the second box.
            return requireArguments().getInt("box") == 1;
        }

        @NonNull
        @Override
        public SparseIntArray createTagMap() {
            VelbeNor activity = (VelbeNor) requireActivity();
            // A clone, so unconfirmed changes in the dialog never reach the activity.
            return (firstBox() ? activity.mTag1Map : activity.mTag2Map).clone();
        }

        @Override
        public int getCancelLabelRes() {
            return R.string.new_tag;
        }

        @Override
        public void onResetTags() {
            VelbeNor activity = (VelbeNor) requireActivity();
            // The new-tag colour picker gets the callback for the box that the dialog was opened
            // from.
            new ColorPickerDialog(activity, firstBox() ? new Tag1DialogCallback(activity) : new Tag2DialogCallback(activity)).show();
        }

        @Override
        public void onTagsConfirmed(@NonNull SparseIntArray tags, boolean option1, boolean option2) {
            VelbeNor activity = (VelbeNor) requireActivity();
            if (firstBox()) {
                // The dialog's map replaces the box's map instead of being copied into it.
                activity.mTag1Map = tags;
            } else {
                activity.mTag2Map = tags;
            }
            activity.updateTagBoxes();
        }
    }

    // ---- view menu (right drawer) ----

    private void openSegment(PeriodType type) {
        ((ViewMenuFragment) getSupportFragmentManager().findFragmentByTag("viewMenu")).closeDrawer();
        // The drawer fragment is found by the tag that onCreate gave it; segment_type tells
        // SegmentActivity which list to open.
        startActivity(new Intent(this, SegmentActivity.class).putExtra("segment_type", type));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void onDayViewClicked(View view) {
        openSegment(PeriodType.DAY);
    }

    public void onWeekViewClicked(View view) {
        openSegment(PeriodType.WEEK);
    }

    public void onMonthViewClicked(View view) {
        openSegment(PeriodType.MONTH);
    }

    public void onYearViewClicked(View view) {
        openSegment(PeriodType.YEAR);
    }

    public void onCategoryViewClicked(View view) {
        openSegment(PeriodType.CATEGORY);
    }

    public void onTotalViewClicked(View view) {
        ((ViewMenuFragment) getSupportFragmentManager().findFragmentByTag("viewMenu")).closeDrawer();
        startActivity(new Intent(this, ItemListActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void onRemainsViewClicked(View view) {
        ((ViewMenuFragment) getSupportFragmentManager().findFragmentByTag("viewMenu")).closeDrawer();
        startActivity(new Intent(this, CustomViewActivity.class));
    }

    // ---- save and delete ----

    public void onSaveClicked(View view) {
        saveItem(false, true);
    }

    /**
     * Writes the entry as a new item, or over the item being edited.
     *
     * @param seriesHandled the recurrence question was already answered
     * @param showFloatingText confirm the save on the screen
     */
    public void saveItem(boolean seriesHandled, boolean showFloatingText) {
        // STATE_ZERO means nothing has been typed since the last clear or save, so there is no
        // amount to save.
        if (calcState == CalcState.STATE_ZERO) {
            Toast.makeText(this, R.string.enter_amount, Toast.LENGTH_SHORT).show();
            return;
        }
        // An item needs a category; with none, the user is offered to set categories up instead.
        if (categoryCursor.getCount() == 0) {
            new ConfirmResetDialog().show(getSupportFragmentManager(), "confirmReset");
            return;
        }
        if (previousSeries != null && !seriesHandled) {
            if (seriesChanged) {
                // a new recurrence replaces the series with the items it made
                new AlertDialog.Builder(this)
                        .setMessage(R.string.replace_series)
                        .setPositiveButton(android.R.string.ok, new DialogClickListener(this, 2))
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            } else {
                // A choice of 0 means the dialog was cancelled; choices 1 to 3 go to
                // saveSeriesItems.
                new ConfirmDialog(this, false, false, choice -> {
                    if (choice > 0) {
                        saveSeriesItems(choice);
                    }
                }).show();
            }
            // Nothing is saved until the question is answered; ConfirmDialog's answer continues
            // the save in saveSeriesItems.
            return;
        }
        // The amount is taken in stored units, so a pending operation on the keypad is included.
        int amount = storedAmount();
        int categoryId = (int) mCategorySpinner.getSelectedItemId();
        int currencyId = (int) mCurrencySpinner.getSelectedItemId();
        String memo = memoView.getText().toString().trim();
        int itemDate = AmountFormatUtils.toDateInt(date);
        long now = System.currentTimeMillis();
        ItemSeriesDao items = ItemSeriesDao.sInstance;
        // saveSeriesItems clears previousSeries before calling back, so a set previousSeries
        // together with seriesHandled means the series is being replaced.
        boolean seriesReplaced = previousSeries != null && seriesHandled;
        if (seriesReplaced) {
            // the old series is gone with its items: the entry is saved anew
            existingItem = null;
        }
        // A recurrence turns a new entry into a series row whose items SeriesExpander creates; the
        // series start is used, not the entry date.
        if (existingItem == null && seriesFrequency != null) {
            int seriesId = items.insertSeries(AmountFormatUtils.toDateInt(seriesStart),
                    seriesEnd == null ? 0 : AmountFormatUtils.toDateInt(seriesEnd), seriesFrequency, seriesInterval,
                    seriesDay, amount, categoryId, memo, currencyId, mTag1Map, now);
            SeriesExpander.expandSeriesById(seriesId);
        } else if (existingItem == null) {
            items.insertItem(itemDate, amount, categoryId, memo, currencyId, mTag1Map, mTag2Map, now, 0);
        } else {
            // An edit writes the fields in place. The year, month and day columns are split from
            // the packed date, so they stay in step with item_date, and the item's series link is
            // left as it was.
            ContentValues values = new ContentValues();
            values.put("item_date", itemDate);
            values.put("year", (itemDate >> 9) & 4095);
            values.put("month", (itemDate >> 5) & 15);
            values.put("day", itemDate & 31);
            values.put("amount", amount);
            values.put("category_id", categoryId);
            values.put("memo", memo);
            values.put("currency_id", currencyId);
            values.put("tag_ids", TagBinder.formatTagIds(mTag1Map));
            values.put("tag2_ids", TagBinder.formatTagIds(mTag2Map));
            items.database.update("items", values, "_id= ?", new String[]{String.valueOf(existingItem.id)});
        }
        // Only non-empty memos are recorded as hints, stamped with the save time.
        if (!memo.isEmpty()) {
            saveMemoHint(memo, now);
        }
        // The currency just used is stored under "currency" for later entries.
        prefs.edit().putInt("currency", currencyId).apply();
        BackupManager.dataChanged(getPackageName());
        updateWidgets();
        // An edit or a replaced series ends the screen. A new entry instead clears the form for
        // the next one, keeping the date and the pickers.
        if (existingItem != null || seriesReplaced) {
            finish();
            return;
        }
        calcState = CalcState.STATE_ZERO;
        operator = Operator.NONE;
        operand.setLength(0);
        memoView.setText("");
        mTag1Map.clear();
        mTag2Map.clear();
        updateTagBoxes();
        // Clearing the frequency is enough to drop the recurrence; the other series fields are
        // ignored while it is null.
        seriesFrequency = null;
        showAmount();
        showRepeat();
        if (showFloatingText) {
            mFloatingTextLayout.setVisibility(View.VISIBLE);
            // The hide runs as a coroutine in the activity's lifecycle scope, so it is cancelled
            // if the activity is destroyed first.
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE,
                    CoroutineStart.DEFAULT, (scope, continuation) -> new FloatingTextHider(this).hide(continuation));
        }
        // Reloads the recent list so that the new item appears.
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    /**
     * Applies the entry to the series of the edited item: 1 this item only, 2 it and the later
     * ones, 3 all of them.
     */
    private void saveSeriesItems(int choice) {
        if (choice == 1) {
            // For this item only, the series question counts as answered and saveItem updates the
            // item on its own.
            previousSeries = null;
            saveItem(true, false);
            return;
        }
        int amount = storedAmount();
        int categoryId = (int) mCategorySpinner.getSelectedItemId();
        int currencyId = (int) mCurrencySpinner.getSelectedItemId();
        String memo = memoView.getText().toString().trim();
        // The from date is the edited item's date for this and later items, or 0 for all of them;
        // only the first tag map is applied to the series items.
        ItemSeriesDao.sInstance.updateItemsInSeries(previousSeries.id, choice == 2 ? existingItem.date : 0, amount,
                categoryId, memo, currencyId, mTag1Map);
        // The series row itself gets the same values as its items.
        ItemSeriesDao.sSeriesItemsInstance.updateSeries(previousSeries.id, amount, categoryId, memo, currencyId, mTag1Map);
        BackupManager.dataChanged(getPackageName());
        updateWidgets();
        finish();
    }

    private static void saveMemoHint(String memo, long now) {
        ContentValues values = new ContentValues();
        values.put("creation_date", now);
        ItemSeriesDao hints = ItemSeriesDao.sMemoHintsInstance;
        // Update first: an existing memo only gets a new creation_date, and when no row matched, a
        // new hint is inserted. Memo text is matched exactly.
        if (hints.database.update("memo_hints", values, "memo= ?", new String[]{memo}) == 0) {
            values.put("memo", memo);
            hints.database.insert("memo_hints", null, values);
        }
        ExpenseQueryHelper.INSTANCE.reload();
    }

    /** Draws the home-screen widgets again with the changed items. */
    private void updateWidgets() {
        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        // Calls the provider's onUpdate directly with every widget id of that provider, instead of
        // sending a broadcast.
        new HelloAppWidgetProvider().onUpdate(this, manager,
                manager.getAppWidgetIds(new ComponentName(this, HelloAppWidgetProvider.class)));
    }

    public void onDeleteClicked(View view) {
        // Series members ask how much of the series to delete; ConfirmDialog passes the choice to
        // deleteSeriesItems.
        if (previousSeries != null) {
            new ConfirmDialog(this, false, false, this::deleteSeriesItems).show();
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(R.string.delete_item)
                .setPositiveButton(android.R.string.ok, new DialogClickListener(this, 0))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Deletes from the series of the edited item: 1 this item only, 2 it and the later ones, 3 all. */
    private void deleteSeriesItems(int choice) {
        // A choice of 0 means the dialog was cancelled.
        if (choice == 0) {
            return;
        }
        String[] args = {String.valueOf(previousSeries.id), String.valueOf(existingItem.date)};
        if (choice == 1) {
            ItemSeriesDao.sInstance.database.delete("items", "_id= ?", new String[]{String.valueOf(existingItem.id)});
        } else if (choice == 2) {
            // Packed dates compare in calendar order, because the year sits above the month and
            // the month above the day, so item_date >= the edited date selects this item and every
            // later one.
            ItemSeriesDao.sInstance.database.delete("items", "series_id= ? AND item_date >= ?", args);
            // the series now ends the day before, so no later item is made again
            GregorianCalendar end = packedDate(existingItem.date);
            end.add(GregorianCalendar.DAY_OF_MONTH, -1);
            ContentValues values = new ContentValues();
            values.put("end_date", AmountFormatUtils.toDateInt(end));
            ItemSeriesDao.sSeriesItemsInstance.database.update("series", values, "_id= ?", new String[]{args[0]});
            // The cached Series is dropped, so the next CurrencyRegistry.get reloads it with the
            // new end date.
            CurrencyRegistry.sSeries.cache.remove(previousSeries.id);
        } else {
            deleteSeries(previousSeries);
        }
        BackupManager.dataChanged(getPackageName());
        updateWidgets();
        finish();
    }

    /** Removes a recurring series with the items it made. */
    public static void deleteSeries(Series series) {
        ItemSeriesDao.sSeriesItemsInstance.deleteSeries(series.id);
        ItemSeriesDao.sInstance.database.delete("items", "series_id= ?", new String[]{String.valueOf(series.id)});
    }

    // ---- recent items ----

    /** Selects or deselects the recent item row of the view. */
    public static void toggleRecentItem(VelbeNor activity, View view) {
        // The list position indexes recentItemSelected, so it must be below recentItemCount.
        int position = activity.recentList.getPositionForView(view);
        activity.recentItemSelected[position] = !activity.recentItemSelected[position];
        view.setActivated(activity.recentItemSelected[position]);
        // Rebuilds the menu, so the delete action appears or hides with the selection count.
        activity.invalidateOptionsMenu();
    }

    private int selectedCount() {
        int count = 0;
        for (boolean selected : recentItemSelected) {
            count += selected ? 1 : 0;
        }
        return count;
    }

    private void deleteSelectedItems() {
        for (int i = 0; i < recentItemSelected.length; i++) {
            if (recentItemSelected[i]) {
                // Selection index i is the list position, and getItemId returns that row's _id
                // from the current cursor.
                ItemSeriesDao.sInstance.database.delete("items", "_id= ?",
                        new String[]{String.valueOf(recentAdapter.getItemId(i))});
            }
        }
        BackupManager.dataChanged(getPackageName());
        updateWidgets();
        // The reload also clears the selection, because onLoadFinished makes a new array.
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new ItemCursorLoader(this);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        // The selection is position-based, so it is cleared whenever the rows may have changed.
        recentItemSelected = new boolean[recentItemCount];
        // swapCursor, unlike changeCursor, leaves the old cursor open, since the loader owns and
        // closes it.
        recentAdapter.swapCursor(cursor);
        invalidateOptionsMenu();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        recentAdapter.swapCursor(null);
    }

    private static final class RecentItemsAdapter extends ResourceCursorAdapter {
        private final ItemClickListener binder;
        private final VelbeNor activity;

        RecentItemsAdapter(VelbeNor activity) {
            super(activity, R.layout.item_row, null, 0);
            this.activity = activity;
            this.binder = new ItemClickListener(activity, activity.prefs);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = super.newView(context, cursor, parent);
            binder.initViews(view);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            binder.bindView(view, cursor);
            // Without this, a recycled row would keep another row's highlight.
            view.setActivated(activity.recentItemSelected[cursor.getPosition()]);
        }

        @Override
        public Cursor swapCursor(Cursor cursor) {
            // Column indexes are set before the swap, because the swap rebinds rows that read
            // them; a null cursor leaves them untouched.
            binder.initColumns(cursor);
            return super.swapCursor(cursor);
        }
    }

    // ---- menu ----

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs after each invalidateOptionsMenu; the delete action shows only while some row is
        // selected.
        menu.findItem(R.id.action_delete_selected).setVisible(selectedCount() > 0);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_view) {
            ((DrawerLayout) findViewById(R.id.drawer_layout)).openDrawer(findViewById(R.id.right_drawer));
            return true;
        }
        if (id == R.id.action_subtotal) {
            showSubtotal();
            return true;
        }
        if (id == R.id.action_delete_selected) {
            new AlertDialog.Builder(this)
                    .setMessage(getResources().getQuantityString(R.plurals.delete_items, selectedCount(), selectedCount()))
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> deleteSelectedItems())
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
            return true;
        }
        // Maps each remaining menu id to its screen; an id not listed falls through to the default
        // handling.
        Class<?> screen = id == R.id.action_item_list ? ItemListActivity.class
                : id == R.id.action_custom_view ? CustomViewActivity.class
                : id == R.id.action_export ? ExportActivity.class
                : id == R.id.action_backup ? MoreSettingsActivity.class
                : id == R.id.action_sync ? SyncActivity.class
                : id == R.id.action_categories ? CategoryListActivity.class
                : id == R.id.action_currencies ? CurrencyListActivity.class
                : id == R.id.action_tags ? TagListActivity.class
                : id == R.id.action_bulk_update ? BulkUpdateActivity.class
                : id == R.id.action_calculator ? CalcPrefActivity.class
                : id == R.id.action_settings ? SettingsActivity.class : null;
        if (screen == null) {
            return super.onOptionsItemSelected(item);
        }
        startActivity(new Intent(this, screen));
        return true;
    }

    /** Asks to set up categories when there are none to file an item under. */
    public static class ConfirmResetDialog extends DialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(requireContext())
                    .setMessage(R.string.no_categories)
                    .setPositiveButton(android.R.string.ok, new DialogClickListener2(1, this))
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }
    }
}
