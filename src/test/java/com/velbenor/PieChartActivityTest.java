/*
 * Robolectric tests of the pie chart screen: start inserts three categories and opens
 * PieChartActivity with their amounts, and the tests check the slices PieChartView builds, the
 * percent toggle and the category dialog. draw renders the whole window into a bitmap, which
 * NATIVE graphics mode makes real, so the view's drawing code runs in each state;
 * LineGraphActivityTest reuses it.
 */
package com.velbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;

import app.chart.PieSlice;
import app.database.CategoryDao;
import app.database.CurrencyDao;
import app.settings.BaseActivity;
import com.velbenor.views.PieChartView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PieChartActivityTest {

    /** Three categories in one currency, packed as PieChartFragment.openChart puts them. */
    static PieChartActivity start() {
        int food = CategoryDao.instance.insertCategory("Food");
        int rent = CategoryDao.instance.insertCategory("Rent");
        int fun = CategoryDao.instance.insertCategory("Fun");
        int cur = CurrencyDao.instance.findFirstOrDefault().id;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PieChartActivity.class)
                .putExtra("title", "Categories")
                .putExtra("data", new long[]{food, 1, cur, 2500, rent, 1, cur, -7500, fun, 1, cur, 0});
        return Robolectric.buildActivity(PieChartActivity.class, intent).setup().get();
    }

    static void draw(BaseActivity activity) {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out width and height, so the whole window is
        // drawn.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void oneSlicePerCategoryWithItsAmountAndThePercentToggle() {
        PieChartActivity activity = start();
        PieChartView pie = activity.findViewById(R.id.pie_chart);
        assertEquals(3, pie.mPieValues.size());
        PieSlice first = (PieSlice) pie.mPieValues.get(0);
        PieSlice second = (PieSlice) pie.mPieValues.get(1);
        // Slices are ordered by size, and Rent's -7500 counts as 7500, so Rent comes before Food.
        assertEquals("Rent", first.label);
        assertEquals(7500L, first.value);
        assertEquals("Food", second.label);
        assertEquals(2500L, second.value);
        // 7500 + 2500 + 0 = 10000, so the total sums magnitudes.
        assertEquals(10000L, pie.total);
        assertTrue(pie.showPercent);
        Button toggle = activity.findViewById(R.id.togglePercentButton);
        // The button shows "%" while percentages are on and "#" once they are off.
        assertEquals("%", toggle.getText().toString());
        draw(activity);

        toggle.performClick();
        assertFalse(pie.showPercent);
        assertEquals("#", toggle.getText().toString());
        draw(activity);
    }

    @Test
    public void selectAllUnchecksEveryCategoryAndOkRedraws() {
        PieChartActivity activity = start();
        // The handler is called directly with a null view.
        activity.onChooseCategoryButtonClicked(null);
        // The dialog appears through the main looper, which must be idled first.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // After the neutral button, none of the three categories is checked.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertFalse(activity.checkedCategories[0] || activity.checkedCategories[1] || activity.checkedCategories[2]);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        PieChartView pie = activity.findViewById(R.id.pie_chart);
        // With no category checked, OK leaves the pie with no slices, and draw then covers the
        // empty chart.
        assertTrue(pie.mPieValues.isEmpty());
        draw(activity);
    }
}
