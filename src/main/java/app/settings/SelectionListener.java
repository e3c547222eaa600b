package app.settings;

import android.util.SparseIntArray;

/**
 * The bottom action bar's calls to its activity: a click on its chart or select button, or a
 * change of the sign or tag filter, with the tags now chosen.
 */
public interface SelectionListener {
    void onChartClicked();

    void onSignChanged();

    void onTagFilterChanged(SparseIntArray tags);

    void onSelectClicked();
}
