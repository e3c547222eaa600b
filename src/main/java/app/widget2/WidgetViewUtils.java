package app.widget2;

import lifecycle.ViewLifecycle;

import core.CallbackHandle;

import strings.StringFormat;

import textview.ActionModeWrapper;
import textview.TextViewCompat;
import textview.TextLocaleCompat;
import textview.TextPaddingCompat;

import textmetrics.TextMetricsParams;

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

import coroutines.ContextCombiner;
import app.coroutines.CoroutineContext;
import app.coroutines.EmptyCoroutineContext;

import drawable.DrawableTintUtils;

import menu.ActionModeCompat;
import menu.MenuCompat;
import menu.MenuItemCompat;

import path.PathSegment;

import platform.SdkInfo;

import reflection.SuppressedHelper;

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
import android.view.ActionMode;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velbenor.VelbeNor;
import com.velbenor.HelloWidgetService;
import com.velbenor.R;

import kotlin.jvm.internal.Intrinsics;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.NoSuchElementException;
import java.util.Objects;

import collection.CategoryMap;

import permission.AppOpsCompat;
import permission.PermissionCompat;

abstract public class WidgetViewUtils implements ViewLifecycle {
  public static Context context;

  public static Boolean supportedFlag;

  public static boolean transitionAlphaSupported = true;

  public static boolean viewFlagsFieldFetched = false;
  public static Field viewFlagsField = null;

  public boolean isSupported() {
    return false;
  }

  @Override
  public void onStart() {
  }

  @Override
  public void onStop() {
  }

  public void onReset() {
  }

  public CallbackHandle createCallback(androidx.activity.g_2 context, Object data) {
    return null;
  }

  /**
   * After the first NoSuchMethodError the static flag stays false. From then on, this method and
   * getTransitionAlpha use plain alpha for the rest of the process.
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

  public static void setFirstBaselinePadding(TextView view, int paddingTop) {
    if (paddingTop < 0) {
      throw new IllegalArgumentException();
    }
    if (Build.VERSION.SDK_INT >= 28) {
      TextPaddingCompat.setFirstBaselineToTopHeight(view, paddingTop);
    } else {
      // Before API 28 the top padding is the wanted baseline distance plus the ascent, which is
      // negative. With ascent -20 and paddingTop 30 the padding becomes 10. When paddingTop does
      // not exceed the ascent's size, the padding is left unchanged.
      final Paint.FontMetricsInt fontMetrics = view.getPaint().getFontMetricsInt();
      // With font padding on, the top metric takes the place of the ascent.
      final int fontAscent = view.getIncludeFontPadding() ? fontMetrics.top : fontMetrics.ascent;
      if (paddingTop > Math.abs(fontAscent)) {
        view.setPadding(view.getPaddingLeft(), paddingTop + fontAscent, view.getPaddingRight(),
            view.getPaddingBottom());
      }
    }
  }

  public static void setLastBaselinePadding(TextView view, int paddingBottom) {
    if (paddingBottom < 0) {
      throw new IllegalArgumentException();
    }
    final Paint.FontMetricsInt fontMetrics = view.getPaint().getFontMetricsInt();
    final int fontDescent = view.getIncludeFontPadding() ? fontMetrics.bottom : fontMetrics.descent;
    // Bottom padding is the wanted distance minus the descent, which is positive. Descent 5 and
    // paddingBottom 12 give padding 7, and a smaller request leaves the padding unchanged.
    if (paddingBottom > Math.abs(fontDescent)) {
      view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
          paddingBottom - fontDescent);
    }
  }

  public void setViewFlags(View view, int viewFlags) {
    // The reflective lookup runs only once. If the field is missing it stays null, and every later
    // call does nothing.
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
        final int old = viewFlagsField.getInt(view);
        // replace the visibility bits only
        viewFlagsField.setInt(view, viewFlags | (old & ~0xc));
      } catch (IllegalAccessException ignore) {
      }
    }
  }

  public static void setDrawableTintColor(Drawable drawable, int color) {
    DrawableTintUtils.setTint(drawable, color);
  }

  public static void setDrawableTintList(Drawable drawable, ColorStateList tint) {
    DrawableTintUtils.setTintList(drawable, tint);
  }

  public static void setDrawableTintMode(Drawable drawable, PorterDuff.Mode tintMode) {
    DrawableTintUtils.setTintMode(drawable, tintMode);
  }

  /**
   * Update one widget instance.
   */
  public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
      SharedPreferences pref, int appWidgetId, DateOrder dateFormat, char dateSeparator) {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(appWidgetManager, "appWidgetManager");

    final int layoutResId = PrefsReader.getWidgetLayoutId(pref, appWidgetId);

    // Nothing is drawn when the stored layout id equals INVALID_APPWIDGET_ID.
    if (layoutResId == AppWidgetManager.INVALID_APPWIDGET_ID) {
      return;
    }

    // By default the range runs from today to today, and each layout below moves one end.
    GregorianCalendar starting = AmountFormatUtils.today();
    final GregorianCalendar ending = AmountFormatUtils.today();
    int widgetViewStart = 0;

    switch (layoutResId) {
      case R.id.theme_dark:
        // start date packed as year << 9 | month << 5 | day
        widgetViewStart = pref.getInt("widgetViewStart_" + appWidgetId, 0);
        // Month is the calendar's 0-based month in 4 bits, and day takes 5 bits. Year 1, month 2,
        // day 3 packs to 512 + 64 + 3 = 579.
        starting = new GregorianCalendar((widgetViewStart >> 9) & 0xfff, (widgetViewStart >> 5) & 0xf,
            widgetViewStart & 0x1f);
        break;
      case R.id.theme_light:
        final int firstDayOfWeek = PrefsReader.getWeekStart(pref);
        // This counts the days back to the configured week start, mapping DAY_OF_WEEK's 1..7 to
        // 0..6. For a Wednesday (4) with a week start of 1, (4 - 1 - 1 + 7) % 7 = 2.
        final int firstDiff = (starting.get(GregorianCalendar.DAY_OF_WEEK) - 1 - firstDayOfWeek + 7) % 7;
        starting.add(GregorianCalendar.DAY_OF_MONTH, -firstDiff);
        // A day past the month's end rolls into the next month under the lenient calendar, so the
        // range always spans seven days.
        ending.set(starting.get(GregorianCalendar.YEAR), starting.get(GregorianCalendar.MONTH),
            starting.get(GregorianCalendar.DAY_OF_MONTH) + 6);
        break;
      case R.id.theme_mono:
        starting.set(GregorianCalendar.DAY_OF_MONTH, 1);
        ending.add(GregorianCalendar.MONTH, 1);
        // Day 0 after adding a month resolves to the last day of the current month, so the range
        // covers the whole month.
        ending.set(GregorianCalendar.DAY_OF_MONTH, 0);
        break;
    }
    final Cursor c;
    {
      final ItemSeriesDao dbHelper = ItemSeriesDao.sInstance;
      if (dbHelper == null) {
        // This call always throws. The throw below only lets the compiler treat c as assigned.
        Intrinsics.throwUninitializedPropertyAccessException("sInstance");
        throw null;
      }
      // Packed dates sort in date order because each field fits below the next, so they bound the
      // query directly.
      c = dbHelper.queryItemsFiltered(ItemSeriesDao.subtotalColumns, -1,
                starting.get(GregorianCalendar.YEAR) << 9 | starting.get(GregorianCalendar.MONTH) << 5
                    | starting.get(GregorianCalendar.DAY_OF_MONTH),
                ending.get(GregorianCalendar.YEAR) << 9 | ending.get(GregorianCalendar.MONTH) << 5
                    | ending.get(GregorianCalendar.DAY_OF_MONTH), 0, null, false, false, null,
                0, null);
    }
    final SparseArray subtotal;
    final String[] strIds;
    // Both reads finish before the cursor closes. On failure, any close error is attached to the
    // original, which is rethrown.
    try {
      subtotal = AmountFormatUtils.readAmountsByCategory(c);
      strIds = AmountFormatUtils.distinctCategoryIds(c);
    } catch (Throwable e) {
      closeQuietly(c, e);
      throw e;
    }
    closeQuietly(c, null);
    final boolean useRightCurrency = PrefsReader.isShowCurrencyAfterAmount(pref);
    final boolean showMinusSign = PrefsReader.isUseNegSign(pref);
    final RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
    final SparseArray total = AmountFormatUtils.sumAmounts(subtotal);
    final StringBuilder subtotalStr = new StringBuilder();
    AmountFormatUtils.appendAmounts(total, useRightCurrency, showMinusSign, subtotalStr);
    // service intent setup
    final Intent svcIntent = new Intent(context, HelloWidgetService.class)
         .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
    svcIntent.putExtra("data", AmountFormatUtils.flattenAmounts(subtotal));
    svcIntent.putExtra("str_ids", strIds);
    svcIntent.putExtra("totalText", subtotalStr.toString());
    // Extras don't count toward Intent equality. Putting the intent's own URI into its data keeps
    // intents for different widget ids distinct.
    svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
    widgetView.setEmptyView(R.id.amt_subtotal_list, R.id.widget_text_no_data);
    widgetView.setRemoteAdapter(R.id.amt_subtotal_list, svcIntent);
    final int title;
    StringBuilder dateLabel = null;
    switch (layoutResId) {
    case R.id.theme_dark:
      dateLabel = ViewFormatter.formatDate(widgetViewStart, dateFormat, dateSeparator);
      title = R.string.theme_dark;
      break;
    case R.id.theme_mono:
      title = R.string.theme_mono;
      break;
    case R.id.theme_light:
      title = R.string.theme_light;
      break;
    case 2131296634:
      title = 2131755351;
      break;
    default:
      title = R.string.app_name;
      break;
    }
    CharSequence titleLabel = context.getText(title);
    // The date goes after the title, separated by one space.
    if (dateLabel != null) {
      titleLabel = dateLabel.insert(0, " ").insert(0, titleLabel);
    }
    widgetView.setTextViewText(R.id.amt_date_label, titleLabel);
    widgetView.setTextViewText(R.id.amt_total_label, subtotalStr);
    // Every widget uses request code 0 and the same target intent.
    final PendingIntent clickPending = PendingIntent.getActivity(context, 0,
            new Intent(context, VelbeNor.class),
            PendingIntent.FLAG_IMMUTABLE);
    widgetView.setOnClickPendingIntent(R.id.widget_button1, clickPending);
    appWidgetManager.updateAppWidget(appWidgetId, widgetView);
  }

  public static ActionMode.Callback wrapActionModeCallback(ActionMode.Callback callback,
      TextView textView) {
    // Only API 26 and 27 get the wrapper. Null or already wrapped callbacks pass through
    // unchanged.
    if (Build.VERSION.SDK_INT >= 26 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1
        && !(callback instanceof ActionModeWrapper) && callback != null) {
      return new ActionModeWrapper(callback, textView);
    } else {
      return callback;
    }
  }

  public abstract boolean onPrepareMenu(ActionModeCompat mode, Object info, Object info3);

  public abstract boolean onCreateMenu(ActionModeCompat mode, MenuCompat menu);

  public abstract boolean onActionSelected(ActionModeCompat mode, MenuItemCompat itemSrc,
      MenuItemCompat itemDest);

  public abstract Intent createIntent(androidx.activity.g_2 context, Object data);

  public abstract Object resolveResult(Intent data, int resultCode);

  public abstract void beginSession();

  public abstract void endSession() ;

  public abstract void onSourceChanged(MenuItemCompat executed, MenuItemCompat src);

  public abstract void onThreadChanged(MenuItemCompat builder, Thread executor);

  private static final long C1 = 0xcc9e2d51L;
  private static final long C2 = 0x1b873593L;

  /**
   * MurmurHash3 mixing step for one 32-bit block.
   */
  public static int murmurMix(int k) {
    long uK = k;
    // Each mask keeps the low 32 bits, so the long arithmetic matches wrapping int multiplication.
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
    // The unsigned shift keeps the top bit from spreading. For example, 0 gives 0, 1 gives -1, 2
    // gives 1 and 3 gives -2.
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
    return (n >>> 1) ^ -(n & 1);
  }

  public static void addSuppressedException(final Throwable e1, final Throwable e2) {
    try {
      // Throwable.addSuppressed rejects self-suppression, so identical throwables are skipped.
      if(e1 != e2) {
        final Integer apiLevel = SdkInfo.apiLevel;
        // Below API 19 a cached reflective method is used, and when it is null the second
        // throwable is dropped. A null level takes the direct call.
        if(apiLevel != null && apiLevel < 19) {
          final Method m = SuppressedHelper.addSuppressedMethod;
          if(m != null) {
            m.invoke(e1, e2);
          }
        } else {
          e1.addSuppressed(e2);
        }
      }
    } catch(final Throwable e) {
      // Any failure, including a reflection error, is rethrown unchecked.
      throw sneakyThrow(e);
    }
  }

  /**
   * Determine whether the given path data struct is equal to this one.
   *
   * @param a PathData
   * @param b PathData
   * @return true if they equal or false otherwise.
   */
  public static boolean equalPathData(PathSegment[] a, PathSegment[] b) {
    // Null on either side, even on both, gives false.
    if (a == null || b == null) {
      return false;
    }
    if (a.length != b.length) {
      return false;
    }

    // Only command letters and parameter counts are compared, not parameter values.
    for (int i = 0; i < a.length; i++) {
      if (a[i].type != b[i].type
          || a[i].params.length != b[i].params.length) {
        return false;
      }
    }
    return true;
  }

  /**
   * Check the range for subList, AbstractList, etc. Throw proper exception as
   * required by the specs of the caller's method.
   */
  public static void checkSubRange(final int fromIndex, final int toIndex, final int size) {
    // Bounds are checked before order, so (5, 3, 2) reports an index error rather than an argument
    // error. Equal indices form a valid empty range.
    if (fromIndex < 0 || toIndex > size) {
      throw new IndexOutOfBoundsException("fromIndex: " + fromIndex + ", toIndex: " + toIndex
          + ", size: " + size);
    }
    if (fromIndex > toIndex) {
      throw new IllegalArgumentException(StringFormat.concat("fromIndex: ", fromIndex, " > toIndex: ", toIndex));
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
    final int myPid = Process.myPid();
    final int myUid = Process.myUid();
    String packageName = context.getPackageName();

    int result = context.checkPermission(permission, myPid, myUid);
    // A denied permission is returned as it is. A permission with no app op counts as granted.
    if (result != PackageManager.PERMISSION_DENIED) {
      String op = PermissionCompat.permissionToOp(permission);
      if (op != null) {
        String[] packageNames;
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
        // clientUid always equals myUid here. This branch runs only when the package name came
        // from the context, not from the uid lookup.
        if (clientUid == myUid && Objects.equals(callerPackageName, packageName)) {
          // On Q and later the op is noted first for the binder caller and, only if that is
          // allowed, again for this uid.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            final AppOpsManager manager = AppOpsCompat.getAppOpsManager(context);
            // client and caller are in the same process
            mode = AppOpsCompat.noteProxyOp(manager, op, Binder.getCallingUid(),
                packageName);
            if (mode == AppOpsManager.MODE_ALLOWED) {
              mode = AppOpsCompat.noteProxyOp(manager, op, myUid,
                  AppOpsCompat.getAttributionTag(context));
            }
          } else {
            mode = PermissionCompat.checkOp(PermissionCompat.getSystemService(context, AppOpsManager.class),
                op, packageName);
          }
        } else {
          mode = PermissionCompat.checkOp(PermissionCompat.getSystemService(context, AppOpsManager.class),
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
   * With no pending throwable, a close failure propagates. With one, the failure is attached as
   * suppressed and swallowed, so the caller can rethrow the original.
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
   * Resizes a float array.
   *
   * @param input input array to resize
   * @param newSize the new size of the array
   * @return a new array with newSize params of type float
   */
  public static float[] resizeFloatArray(float[] input, int newSize) {
    if(newSize < 0) {
      throw new IllegalArgumentException();
    }
    final int oldSize = input.length;
    if(oldSize < 0) {
      throw new ArrayIndexOutOfBoundsException();
    }
    // A smaller size truncates and a larger one pads with zeros: {1, 2, 3} resized to 5 gives {1,
    // 2, 3, 0, 0}.
    final int copySize = Math.min(newSize, oldSize);
    final float[] dst = new float[newSize];
    System.arraycopy(input, 0, dst, 0, copySize);
    return dst;
  }

  /**
   * Returns a map from category name to ID.
   */
  public static CategoryMap loadCategories() {
    final CategoryDao dbHelper = getDatabaseHelper();
    // Rows are read in _id order. getDatabaseHelper throws if the database instance is not set.
    final Cursor c = dbHelper.database.query("categories", CategoryDao.COLUMNS,
        null, null, null, null, "_id");

    final CategoryMap categories;
    try {
      categories = new CategoryMap();
      final int idCol = c.getColumnIndex("_id");
      final int nameCol = c.getColumnIndex("name");
      while (c.moveToNext()) {
        categories.put(c.getString(nameCol), c.getInt(idCol));
      }
    } catch (Throwable e) {
      closeQuietly(c, e);
      throw e;
    }
    closeQuietly(c, null);
    return categories;
  }

  /**
   * Parses the path string into a array of segments
   */
  public static PathSegment[] parsePathData(String pathData) {
    // The first character is always taken as the first command. Each later segment starts at a
    // command letter.
    int start = 0;
    int end = 1;

    final ArrayList<PathSegment> list = new ArrayList<PathSegment>();
    while (end < pathData.length()) {
      end = findCommandEnd(pathData, end);
      final String s = pathData.substring(start, end).trim();
      if (!s.isEmpty()) {
        float[] val = emptyParams();
        // Close commands take no parameters.
        if (s.charAt(0) != 'z' && s.charAt(0) != 'Z') {
          try {
            val = parseParams(s);
          } catch (NumberFormatException e) {
            throw new RuntimeException("error in parsing \"" + s + "\"", e);
          }
        }
        final PathSegment segment = new PathSegment(s.charAt(0), val);
        list.add(segment);
      }
      start = end;
      end++;
    }
    // A one-letter command at the very end, such as the z in "M1 1z", is left over by the loop and
    // added here. An empty string yields no segments.
    if (1 == end - start && start < pathData.length()) {
        final PathSegment segment = new PathSegment(pathData.charAt(start), emptyParams());
        list.add(segment);
    }

    return list.toArray(new PathSegment[0]);
  }

  private static float[] emptyParams() {return new float[0];}

  public static PathSegment[] deepCopyPath(PathSegment[] source) {
    final PathSegment[] copy = new PathSegment[source.length];
    for (int i = 0; i < source.length; i++) {
      copy[i] = new PathSegment(source[i]);
    }
    return copy;
  }

  public static CategoryDao getDatabaseHelper() {
    final CategoryDao instance = CategoryDao.sInstance;
    // This throws when sInstance has not been set.
    if (instance == null) {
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
  public static TextMetricsParams createTextParams(@NonNull TextView textView) {
    if (Build.VERSION.SDK_INT >= 28) {
      return new TextMetricsParams(TextPaddingCompat.getTextMetricsParams(textView));
    } else {
      // The paint is copied, so later changes to the view's paint don't reach the params.
      final TextPaint paint = new TextPaint(textView.getPaint());
      final TextDirectionHeuristic direction = getTextDirectionHeuristic(textView, paint);
      final int breakStrategy = getBreakStrategy(textView);
      final int hyphenationFrequency = getHyphenationFrequency(textView);
      return new TextMetricsParams(paint, direction, breakStrategy, hyphenationFrequency);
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
    // For phone input on API 28 and later, direction follows the first code point of the locale's
    // first script sample and ignores the text direction setting.
    if (Build.VERSION.SDK_INT >= 28 && (textView.getInputType() & InputType.TYPE_MASK_CLASS)
        == InputType.TYPE_CLASS_PHONE) {
      // For phone numbers, follow the direction of the locale's digits.
      final String firstScript = TextPaddingCompat.getScriptSamples(TextLocaleCompat.toLocaleList(textView
          .getTextLocale()))[0];
      final int codePoint = firstScript.codePointAt(0);
      final byte scriptDirectionality = Character.getDirectionality(codePoint);
      if (scriptDirectionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT
          || scriptDirectionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {
        return TextDirectionHeuristics.RTL;
      }
      return TextDirectionHeuristics.LTR;
    }
    switch (textView.getTextDirection()) {
      // Unknown values fall back to first-strong, with the layout direction as the default.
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
    return TextViewCompat.getBreakStrategy(textView);
  }

  private static int getHyphenationFrequency(@NonNull TextView textView) {
    return TextViewCompat.getHyphenationFrequency(textView);
  }

  public static Series readRepeatingTransaction(Cursor c) {
    // The cursor must already be positioned on a row.
    final int global_id = c.getInt(c.getColumnIndex("_id"));
    final int start_date = c.getInt(c.getColumnIndex("start_date"));
    final int end_date = c.getInt(c.getColumnIndex("end_date"));
    final int freqValue = c.getInt(c.getColumnIndex("freq"));
    RecurrenceFrequency freq = null;
    // freq must match a RecurrenceFrequency value, or NoSuchElementException is thrown.
    for (RecurrenceFrequency candidate : RecurrenceFrequency.values()) {
      if (candidate.value == freqValue) {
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
    TagBinder.parseTagIds(tags, tmp);
    return new Series(global_id, start_date, end_date, freq, interval,
        day, category_id, amount, memo, currency_id, tags);
  }

  /**
   * Combines two contexts; an empty right-hand context leaves the left one unchanged.
   */
  public static CoroutineContext plus(CoroutineContext left, CoroutineContext context) {
    // Each element of the right-hand context is folded onto left through ContextCombiner.
    return context != EmptyCoroutineContext.INSTANCE
        ? (CoroutineContext) context.fold(left, ContextCombiner.INSTANCE)
        : left;
  }

  private static int findFloatEndPos(String pathData, int start) {
    boolean exponentEncountered = false;
    boolean dotEncountered = false;
    int index;
    for (index = start; index < pathData.length(); index++) {
      // The exponent flag lasts for one character only, so "1e-2" stays one number while "1-2"
      // splits into two.
      final boolean prevExponent = exponentEncountered;
      exponentEncountered = false;
      char t = pathData.charAt(index);
      switch (t) {
        case ' ':
        case ',':
          return index;
        case 'E':
        case 'e':
          exponentEncountered = true;
          break;
        case '-':
          // If is a '-' is the first character or comes after an
          // exponent, it belongs to the current number.
          if (index != start && !prevExponent) {
            return index;
          }
          break;
        case '.':
          if (dotEncountered) {
            return index;
          }
          dotEncountered = true;
          break;
        default:
          break;
      }
    }
    // end while
    return index;
  }

  private static float[] parseParams(String pathData) {
    // Index 0 holds the command letter.
    int pos = 1;
    // Each number takes at least one character, so the string length bounds the count. The array
    // is trimmed to count at the end.
    float[] results = new float[pathData.length()];
    int count = 0;
    while (pos < pathData.length()) {
      int end = findFloatEndPos(pathData, pos);
      // pos equals end when a separator follows at once, and nothing is parsed then. "l-1.5.5"
      // parses to -1.5 and 0.5.
      if (pos < end) {
        results[count] = Float.parseFloat(
            pathData.substring(pos, end));
        count++;
      }

      // a '-' or a second '.' starts the next number
      if (end < pathData.length() && pathData.charAt(end) != '-' && pathData.charAt(end) != '.') {
        pos = end + 1;
      } else {
        pos = end;
      }
    }
    // end params loop
    return resizeFloatArray(results, count);
  }

  private static int findCommandEnd(String pathData, int start) {
    int end = start;
    for (; end < pathData.length(); end++) {
      final char s = pathData.charAt(end);
      // The product is non-positive only when s lies between the two letters inclusive. e and E
      // are excluded because they mark exponents.
      final boolean isPathCommandFlag = (s - 'A') * (s - 'Z') <= 0 ||
          (s - 'a') * (s - 'z') <= 0;
      if (isPathCommandFlag && s != 'e' && s != 'E') {
        break;
      }
    }
    return end;
  }

  /**
   * The unchecked cast lets checked throwables escape without a throws clause. The method never
   * returns, and its return type lets callers write throw sneakyThrow(e).
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
