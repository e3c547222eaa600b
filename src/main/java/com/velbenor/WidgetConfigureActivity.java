/*
 * Configures a home-screen widget. onCreate reads the widget id and wires the view-type radio
 * group, and onCheckedChanged shows the date picker only for the custom choice.
 * onSaveButtonClicked stores the view type, plus a packed start date for custom, under keys ending
 * in the widget id, then redraws the widget and returns OK. onDestroy runs unless the screen is
 * only being recreated: it drops preference keys of widgets that no longer exist and deletes
 * widget ids that have no saved view.
 */
package com.velbenor;

import app.settings.BaseActivity;

import app.format.PrefsReader;


import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioGroup;

import app.widget2.WidgetViewUtils;

import java.util.Arrays;

public final class WidgetConfigureActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	public DatePicker mDatePicker;
	public RadioGroup mWidgetViewRadio;
	public int widgetId;
	public SharedPreferences mPref;

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_widget_configure);

		var extras = getIntent().getExtras();
		if (extras != null) {
			widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		// The cancel result is set as soon as the id is known, so any exit other than the save
		// button reports a cancel.
		setResult(RESULT_CANCELED, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
		// finish() does not return, so the rest of onCreate still runs for an invalid id.
		if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
		}
		mPref = getSharedPreferences(android.preference.PreferenceManager.getDefaultSharedPreferencesName(this), MODE_PRIVATE);
		mDatePicker = findViewById(R.id.date_picker);

		mWidgetViewRadio = findViewById(R.id.radio_widget_view);
		mWidgetViewRadio.setOnCheckedChangeListener(this);
	}

	@Override
	public final void onDestroy() {
		// A configuration change recreates the screen: the widget being configured stays.
		if (isChangingConfigurations()) {
			super.onDestroy();
			return;
		}
		var sep = PrefsReader.SEPARATORS;
		if (PrefsReader.getWidgetLayoutId(mPref, widgetId) == 0) {
			// No view saved for this id: release it in the widget host.
			(new AppWidgetHost(this, 1)).deleteAppWidgetId(widgetId);
		}
		var appWidgetManager = AppWidgetManager.getInstance(this);
		var ids = appWidgetManager
				.getAppWidgetIds(new ComponentName(this, HelloAppWidgetProvider.class));
		// The ids are sorted so that binarySearch below works; a negative result means no widget
		// with that id exists any more.
		Arrays.sort(ids);

		// Check _existing_ prefs and delete if needed
		SharedPreferences.Editor editor = null;
		for (var key : mPref.getAll().keySet()) {
			int beginIndex;
			if (key.startsWith("widgetView_")) {
				beginIndex = "widgetView_".length();
			} else if (key.startsWith("widgetViewStart_")) {
				beginIndex = "widgetViewStart_".length();
			} else {
				continue;
			}
			// For "widgetView_12" this gives "12"; a suffix that is not a number makes parseInt
			// throw.
			var id = key.substring(beginIndex);
			if (Arrays.binarySearch(ids, Integer.parseInt(id)) < 0) {
			 	if (editor == null) {
					editor = mPref.edit();
				}
				editor.remove(key);
			}
		}
		if (editor != null) {
			editor.apply();
		}
		// The host is created only if some widget id needs deleting.
		var appWidgetHost = (AppWidgetHost) null;
		for (var i : ids) {
			if (!mPref.contains("widgetView_" + i)) {
				// No view saved for this widget: delete the id in the widget host.
				if (appWidgetHost == null) {
					appWidgetHost = new AppWidgetHost(this, 1);
				}
				appWidgetHost.deleteAppWidgetId(i);
			}
		}
		super.onDestroy();
	}

	/**
	 * Radio ids map to view types 1 to 4; any other checked id leaves viewType at 0.
	 */
	public final void onSaveButtonClicked(final View view) {
		var sep = PrefsReader.SEPARATORS;
		var context = (Context) this;
		var pref = this.mPref;
		var widgetId = this.widgetId;
		var viewType = 0;
		var date = 0;
		switch (mWidgetViewRadio.getCheckedRadioButtonId()) {
		case R.id.radio_week:
			viewType = 1;
			break;

		case R.id.radio_month:
			viewType = 2;
			break;

		case R.id.radio_year:
			viewType = 3;
			break;

		case R.id.radio_custom:
			var year = mDatePicker.getYear();
			var month = mDatePicker.getMonth();
			var day = mDatePicker.getDayOfMonth();
			// Start date packed as year, month and day bit fields.
			date = (year << 9) | (month << 5) | day;
			viewType = 4;
			break;
		}
		// Without a checked view type the saved settings stay unchanged.
		if (viewType != 0) {
			var editor = pref.edit();
			editor.putInt("widgetView_" + widgetId, viewType);
			// Only the custom choice sets date, so any other type clears a start date left from an
			// earlier save.
			if (date > 0) {
				editor.putInt("widgetViewStart_" + widgetId, date);
			} else {
				editor.remove("widgetViewStart_" + widgetId);
			}
			editor.apply();
		}

		var appWidgetManager = AppWidgetManager.getInstance(context);
		// The widget is redrawn even when no type was checked, using the date order and separator
		// read from the same preferences.
		WidgetViewUtils.updateWidget(context, appWidgetManager, pref, widgetId, PrefsReader.getDateOrder(pref),
				PrefsReader.getDateSeparator(pref));

		var resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		// The OK result replaces the cancel result set in onCreate.
		setResult(RESULT_OK, resultValue);
		finish();
	}

	@Override
	public final void onCheckedChanged(final RadioGroup group, final int checkedId) {
		if (group.getId() == R.id.radio_widget_view) {
			var dateLayout = findViewById(R.id.date_layout);
			// Both the date layout and the picker itself switch together between visible and gone.
			var visibility= checkedId == R.id.radio_custom ? View.VISIBLE : View.GONE;
			dateLayout.setVisibility(visibility);
			mDatePicker.setVisibility(visibility);
		}
	}
}
