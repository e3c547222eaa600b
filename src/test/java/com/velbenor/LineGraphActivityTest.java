/*
 * Robolectric tests that feed LineGraphActivity a packed data array through its intent and check
 * what reaches LineGraphView: one point per period in date order, their average, and the smoothed
 * setting read back after the preference screen changes it. start builds the intent both tests
 * share, and NATIVE graphics mode lets PieChartActivityTest.draw render the graph into a real
 * bitmap.
 */
package com.velbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;

import app.database.CurrencyDao;
import app.format.DateLayout;
import app.settings.GraphValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LineGraphActivityTest {

    /** Three months, keyed by packed date (year << 9 | month << 5), as startLineGraph puts them. */
    private static ActivityController<LineGraphActivity> start() {
        int cur = CurrencyDao.instance.findFirstOrDefault().id;
        // The month is counted from zero, so 2 << 5 is March and 4 << 5 is May.
        int march = 2024 << 9 | 2 << 5, april = 2024 << 9 | 3 << 5, may = 2024 << 9 | 4 << 5;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LineGraphActivity.class)
                .putExtra("title", "Monthly")
                .putExtra("date_formatter_type", DateLayout.TYPE_MONTH_LONG_YEAR)
                .putExtra("data", new long[]{may, 1, cur, 300, march, 1, cur, 100, april, 1, cur, 250});
        return Robolectric.buildActivity(LineGraphActivity.class, intent).setup();
    }

    @Test
    public void oneValuePerPeriodInOrder() {
        LineGraphActivity activity = start().get();
        LineGraphView graph = activity.findViewById(R.id.graph);
        assertEquals(3, graph.graphValues.size());
        int[] months = {2, 3, 4};
        long[] amounts = {100, 250, 300};
        for (int i = 0; i < 3; i++) {
            GraphValue value = graph.graphValues.get(i);
            assertEquals(2024 << 9 | months[i] << 5, value.xValue);
            assertEquals(amounts[i], value.yValue);
        }
        // (100 + 250 + 300) / 3 = 216.67, so the average is rounded to 217 rather than truncated
        // to 216.
        assertEquals(217L, graph.average);
        PieChartActivityTest.draw(activity);
    }

    @Test
    public void smoothedPreferenceReachesTheGraph() {
        ActivityController<LineGraphActivity> controller = start();
        LineGraphActivity activity = controller.get();
        LineGraphView graph = activity.findViewById(R.id.graph);
        assertFalse(graph.smoothedGraph);

        // The settings button is found by its text and starts LineGraphPrefActivity; that intent
        // is replayed to build the preference activity.
        MoreSettingsActivityTest.find(activity.getWindow().getDecorView(), activity.getString(R.string.settings)).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        LineGraphPrefActivity prefs = Robolectric.buildActivity(LineGraphPrefActivity.class, next).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                prefs.getSupportFragmentManager().findFragmentById(android.R.id.content);
        CheckBoxPreference smoothed = fragment.findPreference("smoothed_graph");
        // Clicking the checkbox stores the new value in shared preferences.
        smoothed.performClick();

        // Leaving and returning to the activity is what makes it read the preference again, and
        // the same graph view object is checked afterwards.
        controller.pause().stop().restart().start().resume();
        assertTrue(graph.smoothedGraph);
        PieChartActivityTest.draw(activity);
    }
}
