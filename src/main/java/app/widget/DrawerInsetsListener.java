/*
 * Passes window insets to a DrawerLayout and lets it skip drawing only when there is no top inset
 * and no background. It then requests a new layout and returns the insets with the system window
 * part consumed.
 */
package app.widget;

import android.view.View;
import android.view.WindowInsets;

import androidx.drawerlayout.widget.DrawerLayout;

public final class DrawerInsetsListener implements View.OnApplyWindowInsetsListener {
    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        DrawerLayout drawer = (DrawerLayout) view;
        int inset = insets.getSystemWindowInsetTop();
        boolean hasInsets = inset > 0;
        drawer.setChildInsets(insets, hasInsets);
        drawer.setWillNotDraw(!hasInsets && drawer.getBackground() == null);
        drawer.requestLayout();
        return insets.consumeSystemWindowInsets();
    }
}
