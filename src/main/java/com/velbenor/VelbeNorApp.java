/*
 * Sets up shared process-wide state when the app starts. onCreate applies the theme and opens the
 * "data" database through AppDatabaseHelper. It stores one writable handle in the static DAO
 * singletons and wraps those DAOs in the CurrencyRegistry statics. It then queues the series tasks
 * on SeriesExpander.executor, reloads ExpenseQueryHelper, and caches a typeface and display
 * metrics in static fields. The DAOs must exist before the registries that take them, and both
 * must exist before the tasks are queued. onConfigurationChanged refreshes the cached metrics.
 */
package com.velbenor;

import app.data.ExpenseQueryHelper;
import app.database.AppDatabaseHelper;
import app.database.CategoryDao;
import app.database.CurrencyDao;
import app.database.CurrencyRegistry;
import app.database.ItemSeriesDao;
import app.database.TagDao;
import app.format.PrefsReader;
import app.settings.SeriesCleanupTask;
import app.settings.SeriesEngineTask;
import app.settings.SeriesExpander;
import app.widget2.WidgetViewUtils;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import androidx.preference.PreferenceManager;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class VelbeNorApp extends Application {
    public static final ExecutorService backgroundExecutor;
    /**
     * These statics hold null or zero until onCreate runs.
     */
    public static Typeface appTypeface;
    public static float screenDensity;
    public static int screenWidthPixels;

    static {
        // The pool size is twice the processor count, so 4 cores give 8 threads. It is built when
        // the class loads.
        ExecutorService service = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2);
        Intrinsics.checkNotNullExpressionValue(service, "newFixedThreadPool(...)");
        backgroundExecutor = service;
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        Intrinsics.checkNotNullParameter(configuration, "newConfig");
        super.onConfigurationChanged(configuration);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenDensity = displayMetrics.density;
        screenWidthPixels = displayMetrics.widthPixels;
    }

    @Override
    public final void onCreate() {
        List list = PrefsReader.SEPARATORS;
        SharedPreferences sharedPreferences = getSharedPreferences(android.preference.PreferenceManager.getDefaultSharedPreferencesName(this), 0);
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getDefaultSharedPreferences(...)");
        // Set before super.onCreate, so the saved choice is in place first; a missing key selects
        // the light theme.
        setTheme(sharedPreferences.getBoolean("theme", false) ? R.style.AppThemeDark : R.style.AppThemeLight);
        super.onCreate();
        AppDatabaseHelper previousHelper = AppDatabaseHelper.instance;
        AppDatabaseHelper appDatabaseHelper = new AppDatabaseHelper(this, "data", null, 10);
        // Replaces the shared helper on each onCreate; previousHelper is read but not used
        // afterwards.
        AppDatabaseHelper.instance = appDatabaseHelper;
        // Every DAO and registry below shares this single writable handle.
        SQLiteDatabase writableDatabase = appDatabaseHelper.getWritableDatabase();
        writableDatabase.disableWriteAheadLogging();
        // Three ItemSeriesDao instances share the database and differ only by the int passed in
        // (0, 2, 1).
        ItemSeriesDao.sInstance = new ItemSeriesDao(writableDatabase, 0);
        ItemSeriesDao.sSeriesItemsInstance = new ItemSeriesDao(writableDatabase, 2);
        CategoryDao.instance = new CategoryDao(writableDatabase);
        CurrencyDao.instance = new CurrencyDao(writableDatabase);
        ItemSeriesDao.sMemoHintsInstance = new ItemSeriesDao(writableDatabase, 1);
        TagDao.sTagDao = new TagDao(writableDatabase);
        Object previousCategories = CurrencyRegistry.sCategory;
        // Each registry wraps a DAO created above, which is why the registries come after the DAO
        // setup.
        CurrencyRegistry.sCategory = new CurrencyRegistry(WidgetViewUtils.getCategoryDao());
        CurrencyRegistry.sCurrency = new CurrencyRegistry(CurrencyDao.instance);
        CurrencyRegistry.sTag = new CurrencyRegistry(TagDao.sTagDao);
        ItemSeriesDao itemSeriesDao = ItemSeriesDao.sSeriesItemsInstance;
        if (itemSeriesDao == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sInstance");
            throw null;
        }
        CurrencyRegistry.sSeries = new CurrencyRegistry(itemSeriesDao);
        SeriesEngineTask seriesEngineTask = new SeriesEngineTask(this, 0);
        ExecutorService executorService = SeriesExpander.executor;
        // Both tasks go to the same executor only after every registry has been set.
        executorService.submit(seriesEngineTask);
        executorService.submit(new SeriesCleanupTask(0));
        ExpenseQueryHelper.INSTANCE.reload();
        // Style 0 is Typeface.NORMAL, applied to the condensed-light family.
        Typeface typeface = Typeface.create("sans-serif-condensed-light", 0);
        Intrinsics.checkNotNullExpressionValue(typeface, "create(...)");
        appTypeface = typeface;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenDensity = displayMetrics.density;
        screenWidthPixels = displayMetrics.widthPixels;
    }
}
