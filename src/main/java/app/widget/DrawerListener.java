/*
 * Callbacks for a drawer view after it closes or opens.
 */
package app.widget;

import android.view.View;

public interface DrawerListener {
    void onDrawerClosed(View view);

    void onDrawerOpened(View view);
}
