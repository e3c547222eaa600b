/*
 * Walks one tag through the tags screen, reached from the main screen's menu: it is added with a
 * colour picked on the ring, then edited by name and hex colour, then deleted. Each step is
 * checked in the list rows, in the CurrencyRegistry.sTag cache and in the main screen's tag chip.
 * The main controller is stopped and restarted between steps so it reloads what the tags screen
 * changed. Opening screens, filling the add dialog, pressing buttons and deleting rows go through
 * CategoryListActivityTest's shared helpers.
 */
package com.velbenor;

import static com.velbenor.CategoryListActivityTest.add;
import static com.velbenor.CategoryListActivityTest.delete;
import static com.velbenor.CategoryListActivityTest.mainScreen;
import static com.velbenor.CategoryListActivityTest.openFromMenu;
import static com.velbenor.CategoryListActivityTest.press;
import static com.velbenor.CategoryListActivityTest.shownDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.database.CurrencyRegistry;
import app.settings.ColorPickerDialog;
import com.velbenor.views.ColorPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TagListActivityTest {

    /**
     * A row's colour is the default colour of the color state list on its name view's
     * GradientDrawable background.
     */
    private static int rowColor(ListView list, int position) {
        TextView row = list.getAdapter().getView(position, null, list).findViewById(R.id.text_name);
        return ((GradientDrawable) row.getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void addWithColourEditDelete() {
        org.robolectric.android.controller.ActivityController<VelbeNor> main = mainScreen();
        TagListActivity activity = openFromMenu(main, R.id.action_tags, TagListActivity.class);
        ListView list = activity.findViewById(R.id.tag_list);

        ColorPickerDialog add = (ColorPickerDialog) add(activity, R.id.tag_name, "Trip");
        // a touch on the ring's left edge (half way round) picks the colour at 0.5 of the ring
        ColorPickerView ring = add.findViewById(R.id.color_picker);
        long now = SystemClock.uptimeMillis();
        // x 1 is the ring's left edge at its centre height; a DOWN and an UP with the same time
        // make a tap.
        ring.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, ring.centerY, 0));
        ring.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, ring.centerY, 0));
        int picked = colors.ColorMathKt.hueToColor(0.5f);
        assertEquals(picked, add.getColor());
        // toHexString of an opaque colour gives eight digits; substring(2) drops the alpha pair,
        // leaving the six upper-case digits the hex field shows.
        assertEquals(Integer.toHexString(picked).substring(2).toUpperCase(),
                ((EditText) add.findViewById(R.id.color_hex_input)).getText().toString());
        press(add, AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, list.getCount());
        assertEquals(picked, rowColor(list, 0));
        // The row id is kept to find the tag again in the main screen's picker and in the registry
        // after renames.
        int id = (int) list.getAdapter().getItemId(0);
        // the main screen's picker offers the new tag; its chip follows a rename made on the tags screen
        main.restart().start().resume();
        main.get().findViewById(R.id.tag1_box).performClick();
        AlertDialog picker = shownDialog();
        ListView tags = picker.findViewById(R.id.tag_list);
        // Selecting by id in the picker gives the main screen a chip for this tag before the tags
        // screen renames it.
        tags.performItemClick(tags, 0, id);
        press(picker, AlertDialog.BUTTON_POSITIVE);
        main.pause().stop();

        shadowOf(list).performItemClick(0);
        ColorPickerDialog edit = (ColorPickerDialog) shownDialog();
        assertEquals("Trip", edit.getNameInput().getText().toString());
        edit.getNameInput().setText("Journey");
        ((EditText) edit.findViewById(R.id.color_hex_input)).setText("336699");
        press(edit, AlertDialog.BUTTON_POSITIVE);
        // The rename must reach the registry entry for id, and the typed 336699 must become the
        // opaque 0xFF336699.
        assertEquals("Journey", CurrencyRegistry.sTag.get(id).name);
        assertEquals(0xFF336699, rowColor(list, 0));
        main.restart().start().resume();
        // Child 1 of the box is the first chip, since index 0 is not one, just as
        // VelbeNorTest.chips skips it.
        assertEquals("Journey", ((TextView) ((android.view.ViewGroup) main.get().findViewById(R.id.tag1_box)).getChildAt(1)).getText().toString());

        delete(list, 0);
        assertEquals(0, list.getCount());
        // Deleting must also drop the id from the registry's cache.
        assertNull(CurrencyRegistry.sTag.cache.get(id));
    }
}
