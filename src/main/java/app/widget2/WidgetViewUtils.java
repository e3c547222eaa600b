/*
 * Gathers helpers around one home-screen widget update. updateWidget reads the widget's stored
 * layout choice, turns it into a date range, and queries per-category amounts for that range. It
 * passes the flattened amounts and a formatted total to a RemoteViews list service, then pushes
 * the views. The view helpers share static caches: transitionAlphaSupported turns false after the
 * first missing-method error, and mViewFlags is looked up only once. closeQuietly,
 * addSuppressedException and sneakyThrow give try-with-resources behaviour to the cursor reads,
 * and parseResult forwards to the abstract resolveResult.
 */
package app.widget2;

import app.settings.Series;

import app.database.CategoryDao;
import app.database.ItemSeriesDao;

import app.format.AmountFormatUtils;
import app.format.ViewFormatter;
import app.format.DateOrder;
import app.format.PrefsReader;
import app.format.RecurrenceFrequency;
import app.format.ImmutableSparseIntArray;
import app.format.TagBinder;

import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Process;
import android.text.InputType;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.text.PrecomputedTextCompat;

import com.velbenor.VelbeNor;
import com.velbenor.HelloWidgetService;
import com.velbenor.R;

import kotlin.jvm.internal.Intrinsics;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import android.icu.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.Objects;

/**
 * Subclasses supply createIntent and resolveResult; the other lifecycle hooks here do nothing by
 * default.
 */
abstract public class WidgetViewUtils extends ActivityResultContract {
  public static Context context;

  public static Boolean supportedFlag;

  /**
   * Static, so once any call finds the transition-alpha methods missing, every later call on any
   * instance goes straight to plain alpha.
   */
  public static boolean transitionAlphaSupported = true;

  /**
   * Together these make the reflective lookup run once; if it fails, the field stays null and
   * setViewFlags does nothing from then on.
   */
  public static boolean viewFlagsFieldFetched = false;
  public static Field viewFlagsField = null;

  public boolean isSupported() {
    return false;
  }

  public void onStart() {
  }

  public void onStop() {
  }

  public void onReset() {
  }

  @Override
  public ActivityResultContract.SynchronousResult getSynchronousResult(Context context, Object data) {
    // A null result means the contract never answers synchronously, so launching always goes
    // through createIntent.
    return null;
  }

  /**
   * Tries the transition-alpha setter first and falls back to setAlpha when the runtime lacks it.
   */
  public void setTransitionAlpha(View view, float alpha) {
    if (transitionAlphaSupported) {
      try {
        view.setTransitionAlpha(alpha);
        return;
      } catch (NoSuchMethodError e) {
        transitionAlphaSupported = false;
      }
    }
    view.setAlpha(alpha);
  }

  public float getTransitionAlpha(View view) {
    if (transitionAlphaSupported) {
      try {
        return view.getTransitionAlpha();
      } catch (NoSuchMethodError e) {
        transitionAlphaSupported = false;
      }
    }
    return view.getAlpha();
  }

  /**
   * Places the first baseline paddingTop pixels below the view's top; negative values throw.
   */
  public static void setFirstBaselinePadding(TextView view, int paddingTop) {
    if (paddingTop < 0) {
      throw new IllegalArgumentException();
    }
    if (Build.VERSION.SDK_INT >= 28) {
      view.setFirstBaselineToTopHeight(paddingTop);
    } else {
      // The ascent is negative, so paddingTop + fontAscent is the extra space above the glyphs;
      // for example, paddingTop 40 with ascent -30 gives top padding 10.
      final Paint.FontMetricsInt fontMetrics = view.getPaint().getFontMetricsInt();
      final int fontAscent = view.getIncludeFontPadding() ? fontMetrics.top : fontMetrics.ascent;
      // When paddingTop does not exceed the ascent's size, the padding is left unchanged.
      if (paddingTop > Math.abs(fontAscent)) {
        view.setPadding(view.getPaddingLeft(), paddingTop + fontAscent, view.getPaddingRight(),
            view.getPaddingBottom());
      }
    }
  }

  /**
   * The bottom version of setFirstBaselinePadding, with no API branch and a positive descent:
   * paddingBottom 20 with descent 6 gives bottom padding 14; values up to the descent change
   * nothing.
   */
  public static void setLastBaselinePadding(TextView view, int paddingBottom) {
    if (paddingBottom < 0) {
      throw new IllegalArgumentException();
    }
    final Paint.FontMetricsInt fontMetrics = view.getPaint().getFontMetricsInt();
    final int fontDescent = view.getIncludeFontPadding() ? fontMetrics.bottom : fontMetrics.descent;
    if (paddingBottom > Math.abs(fontDescent)) {
      view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
          paddingBottom - fontDescent);
    }
  }

  /**
   * Writes the private flags field by reflection: only bits 0xc of the old value are cleared, so
   * any other bits set in viewFlags are ORed into the existing flags.
   */
  public void setViewFlags(View view, int viewFlags) {
    if (!viewFlagsFieldFetched) {
      try {
        viewFlagsField = View.class.getDeclaredField("mViewFlags");
        viewFlagsField.setAccessible(true);
      } catch (NoSuchFieldException e) {
        Log.i("ViewUtilsBase", "fetchViewFlagsField: ");
      }
      viewFlagsFieldFetched = true;
    }
    if (viewFlagsField != null) {
      try {
        // An IllegalAccessException on read or write is ignored and leaves the view as it was.
        final int old = viewFlagsField.getInt(view);
        // replace the visibility bits only
        viewFlagsField.setInt(view, viewFlags | (old & ~0xc));
      } catch (IllegalAccessException ignore) {
      }
    }
  }

  public static void setDrawableTintColor(Drawable drawable, int color) {
    DrawableCompat.setTint(drawable, color);
  }

  public static void setDrawableTintList(Drawable drawable, ColorStateList tint) {
    DrawableCompat.setTintList(drawable, tint);
  }

  public static void setDrawableTintMode(Drawable drawable, PorterDuff.Mode tintMode) {
    DrawableCompat.setTintMode(drawable, tintMode);
  }

  /**
   * Update one widget instance.
   */
  public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
      SharedPreferences pref, int appWidgetId, DateOrder dateFormat, char dateSeparator) {
    // Both parameters are checked before anything else, so a null context or manager fails here.
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(appWidgetManager, "appWidgetManager");

    // The returned id picks both the date range and the title below; an id equal to
    // INVALID_APPWIDGET_ID leaves the widget untouched.
    final int layoutResId = PrefsReader.getWidgetLayoutId(pref, appWidgetId);

    if (layoutResId == AppWidgetManager.INVALID_APPWIDGET_ID) {
      return;
    }

    // Both ends default to today, so a layout id matching no case queries just today.
    GregorianCalendar starting = AmountFormatUtils.today();
    final GregorianCalendar ending = AmountFormatUtils.today();
    int widgetViewStart = 0;

    switch (layoutResId) {
      case R.id.theme_dark:
        // start date packed as year << 9 | month << 5 | day
        widgetViewStart = pref.getInt("widgetViewStart_" + appWidgetId, 0);
        starting = new GregorianCalendar((widgetViewStart >> 9) & 0xfff, (widgetViewStart >> 5) & 0xf,
            widgetViewStart & 0x1f);
        break;
      case R.id.theme_light:
        final int firstDayOfWeek = PrefsReader.getWeekStart(pref);
        // Days back to the week's first day, with Sunday as 0 after subtracting 1. For example,
        // DAY_OF_WEEK 4 with firstDayOfWeek 1 gives (4-1-1+7)%7 = 2. The +7 keeps the operand
        // non-negative before %.
        final int firstDiff = (starting.get(GregorianCalendar.DAY_OF_WEEK) - 1 - firstDayOfWeek + 7) % 7;
        starting.add(GregorianCalendar.DAY_OF_MONTH, -firstDiff);
        // Day-of-month plus 6 may overflow, and the lenient calendar rolls it into the next month,
        // so the range always spans seven days.
        ending.set(starting.get(GregorianCalendar.YEAR), starting.get(GregorianCalendar.MONTH),
            starting.get(GregorianCalendar.DAY_OF_MONTH) + 6);
        break;
      case R.id.theme_mono:
        starting.set(GregorianCalendar.DAY_OF_MONTH, 1);
        // Moving to next month and setting day 0 lands on the last day of the current month,
        // whatever its length.
        ending.add(GregorianCalendar.MONTH, 1);
        ending.set(GregorianCalendar.DAY_OF_MONTH, 0);
        break;
      case R.id.radio_year:
        starting.set(GregorianCalendar.DAY_OF_YEAR, 1);
        ending.set(GregorianCalendar.MONTH, GregorianCalendar.DECEMBER);
        ending.set(GregorianCalendar.DAY_OF_MONTH, 31);
        break;
    }
    final Cursor c;
    {
      final ItemSeriesDao dbHelper = ItemSeriesDao.sInstance;
      if (dbHelper == null) {
        // Throws when the database singleton is unset; the following throw null only satisfies
        // flow analysis.
        Intrinsics.throwUninitializedPropertyAccessException("sInstance");
        throw null;
      }
      // Start and end dates are packed as year << 9 | month << 5 | day, the same layout as
      // widgetViewStart.
      c = dbHelper.queryItemsFiltered(ItemSeriesDao.subtotalColumns, -1,
                starting.get(GregorianCalendar.YEAR) << 9 | starting.get(GregorianCalendar.MONTH) << 5
                    | starting.get(GregorianCalendar.DAY_OF_MONTH),
                ending.get(GregorianCalendar.YEAR) << 9 | ending.get(GregorianCalendar.MONTH) << 5
                    | ending.get(GregorianCalendar.DAY_OF_MONTH), 0, null, false, false, null,
                0, null);
    }
    final SparseArray subtotal;
    final String[] strIds;
    try {
      subtotal = AmountFormatUtils.readAmountsByCategory(c);
      strIds = AmountFormatUtils.distinctCategoryIds(c);
    } catch (Throwable e) {
      // A read failure closes the cursor with that exception as primary, so a close error is
      // attached as suppressed and the read failure is rethrown.
      closeQuietly(c, e);
      throw e;
    }
    // Closed on success with no pending exception, so a close failure here propagates.
    closeQuietly(c, null);
    final boolean useRightCurrency = PrefsReader.isShowCurrencyAfterAmount(pref);
    final boolean showMinusSign = PrefsReader.isUseNegSign(pref);
    final RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
    // Sums all categories' amounts; the same text fills the total label and the service's
    // totalText extra.
    final SparseArray total = AmountFormatUtils.sumAmounts(subtotal);
    final StringBuilder subtotalStr = new StringBuilder();
    AmountFormatUtils.appendAmounts(total, useRightCurrency, showMinusSign, subtotalStr);
    // service intent setup
    final Intent svcIntent = new Intent(context, HelloWidgetService.class)
         .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
    svcIntent.putExtra("data", AmountFormatUtils.flattenAmounts(subtotal));
    svcIntent.putExtra("str_ids", strIds);
    svcIntent.putExtra("totalText", subtotalStr.toString());
    // Intent equality ignores extras, so the intent's own URI form, which includes them, is set as
    // data to keep each widget's adapter intent distinct.
    svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
    // Shows the no-data text while the list adapter has no rows.
    widgetView.setEmptyView(R.id.amt_subtotal_list, R.id.widget_text_no_data);
    widgetView.setRemoteAdapter(R.id.amt_subtotal_list, svcIntent);
    final int title;
    StringBuilder dateLabel = null;
    switch (layoutResId) {
    case R.id.theme_dark:
      // Only the custom-start layout shows a date, formatted from the same packed value read
      // earlier.
      dateLabel = ViewFormatter.formatDate(widgetViewStart, dateFormat, dateSeparator);
      title = R.string.theme_dark;
      break;
    case R.id.theme_mono:
      title = R.string.theme_mono;
      break;
    case R.id.theme_light:
      title = R.string.theme_light;
      break;
    case R.id.radio_year:
      title = R.string.this_year;
      break;
    default:
      // Unknown layout ids fall back to the app name.
      title = R.string.app_name;
      break;
    }
    CharSequence titleLabel = context.getText(title);
    if (dateLabel != null) {
      // Two inserts at index 0 turn the date into "title date".
      titleLabel = dateLabel.insert(0, " ").insert(0, titleLabel);
    }
    widgetView.setTextViewText(R.id.amt_date_label, titleLabel);
    widgetView.setTextViewText(R.id.amt_total_label, subtotalStr);
    // Tapping opens the main activity; the intent is immutable and shares request code 0 across
    // all widgets.
    final PendingIntent clickPending = PendingIntent.getActivity(context, 0,
            new Intent(context, VelbeNor.class),
            PendingIntent.FLAG_IMMUTABLE);
    widgetView.setOnClickPendingIntent(R.id.widget_button1, clickPending);
    // Replaces the widget's whole view tree with this one.
    appWidgetManager.updateAppWidget(appWidgetId, widgetView);
  }

  @Override
  public abstract Intent createIntent(Context context, Object data);

  public abstract Object resolveResult(Intent data, int resultCode);

  @Override
  public final Object parseResult(int resultCode, Intent data) {
    // Forwards with the arguments swapped into resolveResult's order.
    return resolveResult(data, resultCode);
  }

  private static final long C1 = 0xcc9e2d51L;
  private static final long C2 = 0x1b873593L;

  /**
   * MurmurHash3 mixing step for one 32-bit block.
   */
  public static int murmurMix(int k) {
    long uK = k;
    // Each product is masked back to 32 bits, so the result matches plain int multiplication with
    // overflow, even for negative k after sign extension.
    uK = (uK * C1) & 0xffffffffL;
    uK = Integer.rotateLeft((int) uK, 15) & 0xffffffffL;
    uK = (uK * C2) & 0xffffffffL;
    return (int) uK;
  }

  /**
   * Decodes a ZigZag-encoded 32-bit value.
   *
   * @param n An unsigned 32-bit integer, stored in a signed int because
   *          Java has no explicit unsigned support.
   * @return A signed 32-bit integer.
   */
  public static int decodeZigZag32(final int n) {
    // Small magnitudes map to small codes: 0 → 0, 1 → -1, 3 → -2, 4 → 2.
    return (n >>> 1) ^ -(n & 1);
  }

  /**
   * Decodes a ZigZag-encoded value.
   * <p>ZigZag encodes signed integers into values that can be efficiently
   * encoded with varint.  (Otherwise, negative values must be
   * sign-extended to 64 bits to be varint encoded, thus always taking
   * 10 bytes on the wire.)
   *
   * @param n An unsigned 64-bit integer, stored in a signed long because
   *          Java has no explicit unsigned support.
   * @return A signed 64-bit integer.
   */
  public static long decodeZigZag64(final long n) {
    // Same mapping on longs, for example 5 → -3.
    return (n >>> 1) ^ -(n & 1);
  }

  /**
   * Attaches e2 to e1 as suppressed, skipping the case where both are the same object, which
   * addSuppressed rejects.
   */
  public static void addSuppressedException(final Throwable e1, final Throwable e2) {
    try {
      if(e1 != e2) {
        final Integer apiLevel = Build.VERSION.SDK_INT;
        if(apiLevel != null && apiLevel < 19) {
          // Below API 19 the method is reached by reflection; any failure in either path is
          // rethrown unchecked through sneakyThrow.
          final Method m = Throwable.class.getMethod("addSuppressed", Throwable.class);
          if(m != null) {
            m.invoke(e1, e2);
          }
        } else {
          e1.addSuppressed(e2);
        }
      }
    } catch(final Throwable e) {
      throw sneakyThrow(e);
    }
  }

  /**
   * Check the range for subList, AbstractList, etc. Throw proper exception as
   * required by the specs of the caller's method.
   */
  public static void checkSubRange(final int fromIndex, final int toIndex, final int size) {
    // Bounds are checked before order, so (-1, 0, 5) gives IndexOutOfBoundsException and (2, 1, 5)
    // gives IllegalArgumentException; (3, 3, 5) passes as an empty range.
    if (fromIndex < 0 || toIndex > size) {
      throw new IndexOutOfBoundsException("fromIndex: " + fromIndex + ", toIndex: " + toIndex
          + ", size: " + size);
    }
    if (fromIndex > toIndex) {
      throw new IllegalArgumentException("fromIndex: " + fromIndex + " > toIndex: " + toIndex);
    }
  }

  /**
   * Checks a permission and the app op behind it for this process.
   *
   * @param context The Context to retrieve the AppOpsManager instance
   * @param permission The permission to check.
   * @return 0 if granted, -1 if the permission is denied, -2 if the app op is not allowed.
   */
  public static int checkAppOp(Context context, String permission) {
    // Returns 0 or -1 as the platform's granted and denied values, and -2 when the app op is
    // refused.
    final int myPid = Process.myPid();
    final int myUid = Process.myUid();
    String packageName = context.getPackageName();

    int result = context.checkPermission(permission, myPid, myUid);
    if (result != PackageManager.PERMISSION_DENIED) {
      // A permission with no app op behind it counts as granted once the plain check passes.
      String op = AppOpsManager.permissionToOp(permission);
      if (op != null) {
        String[] packageNames;
        // Without a package name, the first package sharing this uid is used; none at all counts
        // as denied.
        if (packageName == null) {
          packageNames = context.getPackageManager().getPackagesForUid(myUid);
          if (packageNames == null || packageNames.length <= 0) {
            return -1;
          }
          // Arbitrarily pick the first name in the list.
          packageName = packageNames[0];
        }
        final int clientUid = Process.myUid();
        final String callerPackageName = context.getPackageName();
        int mode;
        if (clientUid == myUid && Objects.equals(callerPackageName, packageName)) {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Android 10 and later the op is checked for the calling uid first and, only if
            // allowed, again for this uid and its op package.
            final AppOpsManager manager = context.getSystemService(AppOpsManager.class);
            // client and caller are in the same process
            mode = manager.checkOpNoThrow(op, Binder.getCallingUid(),
                packageName);
            if (mode == AppOpsManager.MODE_ALLOWED) {
              mode = manager.checkOpNoThrow(op, myUid,
                  context.getOpPackageName());
            }
          } else {
            // Older releases note a proxy op instead of checking it.
            mode = context.getSystemService(AppOpsManager.class).noteProxyOpNoThrow(
                op, packageName);
          }
        } else {
          mode = context.getSystemService(AppOpsManager.class).noteProxyOpNoThrow(
              op, packageName);
        }

        if (mode != AppOpsManager.MODE_ALLOWED) {
          return -2; // app op denied
        }
      }
      result = PackageManager.PERMISSION_GRANTED;
    }
    return result;
  }

  /**
   * With no pending exception a close failure is rethrown; with one, the close failure is attached
   * to it and swallowed so the caller can rethrow the original.
   */
  public static final void closeQuietly(final Closeable closeable, final Throwable catched) {
    if(closeable == null) {
      return;
    }
    try {
      if(catched == null) {
        closeable.close();
      } else {
        try {
          closeable.close();
        } catch(final Throwable catchedInsideFinally) {
          addSuppressedException(catched, catchedInsideFinally);
        }
      }
    } catch(final Throwable e) {
      throw sneakyThrow(e);
    }
  }

  /**
   * Returns a map from category name to ID.
   */
  public static HashMap<String, Integer> loadCategories() {
    final CategoryDao dbHelper = getCategoryDao();
    // Rows are read in _id order. getCategoryDao throws if the database instance is not set.
    final Cursor c = dbHelper.database.query("categories", CategoryDao.COLUMNS,
        null, null, null, null, "_id");

    final HashMap<String, Integer> categories;
    try {
      categories = new HashMap<>();
      final int idCol = c.getColumnIndex("_id");
      final int nameCol = c.getColumnIndex("name");
      while (c.moveToNext()) {
        // Rows come in _id order, so a duplicate name ends up mapped to its highest id.
        categories.put(c.getString(nameCol), c.getInt(idCol));
      }
    } catch (Throwable e) {
      closeQuietly(c, e);
      throw e;
    }
    closeQuietly(c, null);
    return categories;
  }

  public static CategoryDao getCategoryDao() {
    final CategoryDao instance = CategoryDao.instance;
    if (instance == null) {
      // Throws instead of returning null; throw null is never reached.
      Intrinsics.throwUninitializedPropertyAccessException("sInstance");
      throw null;
    }
    return instance;
  }

  /**
   * Creates the text metrics parameters for laying out the text of the given view.
   *
   * @param textView A target text view
   * @return a text metrics parameter
   */
  @NonNull
  public static PrecomputedTextCompat.Params createTextParams(@NonNull TextView textView) {
    if (Build.VERSION.SDK_INT >= 28) {
      // On API 28 and later the view's own metrics params are used unchanged.
      return new PrecomputedTextCompat.Params(textView.getTextMetricsParams());
    } else {
      // Older releases build params from a copy of the view's paint, plus its direction, break
      // strategy and hyphenation.
      final TextPaint paint = new TextPaint(textView.getPaint());
      final TextDirectionHeuristic direction = getTextDirectionHeuristic(textView, paint);
      final int breakStrategy = getBreakStrategy(textView);
      final int hyphenationFrequency = getHyphenationFrequency(textView);
      return new PrecomputedTextCompat.Params.Builder(paint).setTextDirection(direction).setBreakStrategy(breakStrategy).setHyphenationFrequency(hyphenationFrequency).build();
    }
  }

  private static TextDirectionHeuristic getTextDirectionHeuristic(@NonNull TextView textView,
      TextPaint paint) {
    if (textView.getTransformationMethod() instanceof PasswordTransformationMethod) {
      // PasswordTransformationMethod always provides LTR text.
      return TextDirectionHeuristics.LTR;
    }

    // Always need to resolve layout direction first
    final boolean defaultIsRtl = textView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    // For phone input on API 28 and later, direction follows the first digit string of the text
    // locale rather than the view setting.
    if (Build.VERSION.SDK_INT >= 28 && (textView.getInputType() & InputType.TYPE_MASK_CLASS)
        == InputType.TYPE_CLASS_PHONE) {
      // For phone numbers, follow the direction of the locale's digits.
      final String firstScript = DecimalFormatSymbols.getInstance(textView
          .getTextLocale()).getDigitStrings()[0];
      final int codePoint = firstScript.codePointAt(0);
      final byte scriptDirectionality = Character.getDirectionality(codePoint);
      if (scriptDirectionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT
          || scriptDirectionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {
        return TextDirectionHeuristics.RTL;
      }
      return TextDirectionHeuristics.LTR;
    }
    // The default case shares the first-strong branch, so unknown values resolve by layout
    // direction.
    switch (textView.getTextDirection()) {
      default:
      case View.TEXT_DIRECTION_FIRST_STRONG:
        return defaultIsRtl ? TextDirectionHeuristics.FIRSTSTRONG_RTL
            : TextDirectionHeuristics.FIRSTSTRONG_LTR;
      case View.TEXT_DIRECTION_ANY_RTL:
        return TextDirectionHeuristics.ANYRTL_LTR;
      case View.TEXT_DIRECTION_LTR:
        return TextDirectionHeuristics.LTR;
      case View.TEXT_DIRECTION_RTL:
        return TextDirectionHeuristics.RTL;
      case View.TEXT_DIRECTION_LOCALE:
        return TextDirectionHeuristics.LOCALE;
      case View.TEXT_DIRECTION_FIRST_STRONG_LTR:
        return TextDirectionHeuristics.FIRSTSTRONG_LTR;
      case View.TEXT_DIRECTION_FIRST_STRONG_RTL:
        return TextDirectionHeuristics.FIRSTSTRONG_RTL;
    }
  }

  private static int getBreakStrategy(@NonNull TextView textView) {
    return textView.getBreakStrategy();
  }

  private static int getHyphenationFrequency(@NonNull TextView textView) {
    return textView.getHyphenationFrequency();
  }

  /**
   * Reads one series from the cursor's current row.
   */
  public static Series readRepeatingTransaction(Cursor c) {
    final int global_id = c.getInt(c.getColumnIndex("_id"));
    final int start_date = c.getInt(c.getColumnIndex("start_date"));
    final int end_date = c.getInt(c.getColumnIndex("end_date"));
    final int freqValue = c.getInt(c.getColumnIndex("freq"));
    RecurrenceFrequency freq = null;
    // Linear search for the enum constant whose periodCode matches the stored freq; no match
    // throws NoSuchElementException.
    for (RecurrenceFrequency candidate : RecurrenceFrequency.values()) {
      if (candidate.periodCode == freqValue) {
        freq = candidate;
        break;
      }
    }
    if (freq == null) {
      throw new NoSuchElementException("Array contains no element matching the predicate.");
    }
    final int interval = c.getInt(c.getColumnIndex("interval"));
    final int day = c.getInt(c.getColumnIndex("day"));
    final int category_id = c.getInt(c.getColumnIndex("category_id"));
    final int amount = c.getInt(c.getColumnIndex("amount"));
    final String memo = c.getString(c.getColumnIndex("memo"));
    final int currency_id = c.getInt(c.getColumnIndex("currency_id"));
    final ImmutableSparseIntArray tagBinder = TagBinder.sTagBinder;
    final SparseIntArray tags = new SparseIntArray();
    final String tmp = c.getString(c.getColumnIndex("tag_ids"));
    // Fills tags from the row's tag_ids string.
    TagBinder.parseTagIds(tags, tmp);
    return new Series(global_id, start_date, end_date, freq, interval,
        day, category_id, amount, memo, currency_id, tags);
  }

  /**
   * T is inferred as RuntimeException at call sites, so checked exceptions pass the compiler; the
   * erased cast rethrows the original object unchanged. The return type lets callers write throw
   * sneakyThrow(e).
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
