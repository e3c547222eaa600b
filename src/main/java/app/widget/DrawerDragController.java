package app.widget;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import app.drag.ViewDragHelperCallback;
import app.tasks.DragTask;

public final class DrawerDragController {
    public final DrawerLayout drawerLayout;
    public final int edge;
    public final DragTask dragHelper;
    public ViewDragHelperCallback callback;

    public DrawerDragController(DrawerLayout drawerLayout, int edge) {
        this.drawerLayout = drawerLayout;
        this.dragHelper = new DragTask(2, this);
        this.edge = edge;
    }

    /**
     * With gravity 3 (left), left is clamped between -width (fully hidden) and 0. Otherwise it
     * runs from layout width minus drawer width up to layout width.
     */
    public final int clampViewPositionHorizontal(View view, int left) {
        int minLeft;
        int maxRight;
        DrawerLayout layout = this.drawerLayout;
        if (layout.checkDrawerViewAbsoluteGravity(view, 3)) {
            minLeft = -view.getWidth();
            maxRight = 0;
        } else {
            maxRight = layout.getWidth();
            minLeft = maxRight - view.getWidth();
        }
        return Math.max(minLeft, Math.min(left, maxRight));
    }

    public final void onViewPositionChanged(View view, int left) {
        int width = view.getWidth();
        DrawerLayout layout = this.drawerLayout;
        // Offset is the visible fraction: a 300px left drawer at left=-150 gives (300-150)/300 =
        // 0.5. At offset 0 the view becomes invisible (4).
        float offset = ((float) (layout.checkDrawerViewAbsoluteGravity(view, 3) ? width + left : layout.getWidth() - left)) / width;
        layout.setDrawerViewOffset(view, offset);
        view.setVisibility(offset == 0.0f ? 4 : View.VISIBLE);
        layout.invalidate();
    }
}
