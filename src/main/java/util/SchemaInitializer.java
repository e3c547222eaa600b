/*
 * Helpers for the segment drawers' buttons: resetButton and highlightButton switch visibility and
 * the activated state together, and setSegmentText builds a label from an optional category name
 * and title.
 */
package util;

import android.view.View;
import android.widget.TextView;

import app.database.CurrencyRegistry;
import app.settings.BaseActivity;
import app.settings.Category;

/**
 * States and labels of the segment drawers' buttons.
 */
public final class SchemaInitializer {
    private SchemaInitializer() {
    }

    /** Hides the button and drops its highlight; the buttons that apply are shown again. */
    public static void resetButton(View button) {
        button.setVisibility(View.GONE);
        button.setActivated(false);
    }

    /** Shows the button highlighted: it stands for the grouping on screen. */
    public static void highlightButton(View button) {
        button.setVisibility(View.VISIBLE);
        button.setActivated(true);
    }

    /**
     * Labels a button with the range it applies to, the category's name and the title, in the
     * button's format resId; with neither, the generic label stays.
     */
    public static void setSegmentText(TextView text, BaseActivity activity, CharSequence title,
                                      int categoryId, int resId) {
        StringBuilder range = new StringBuilder();
        // Only positive ids name a category; 0 or less adds nothing.
        if (categoryId > 0) {
            range.append(((Category) CurrencyRegistry.sCategory.get(categoryId)).name);
        }
        if (title != null && title.length() > 0) {
            if (range.length() > 0) {
                range.append(' ');
            }
            range.append(title);
        }
        if (range.length() > 0) {
            // Example: category Food and title May give "Food May", passed as the format argument
            // of resId; with an empty range the text is left as it was.
            text.setText(activity.getString(resId, range));
        }
    }
}
