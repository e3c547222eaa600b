/*
 * Accessibility delegate whose behaviour depends on a mode set by the constructor used: 0 for a
 * DrawerLayout, 1 for a preference recycler delegate and 2 for a recycler view delegate, with
 * owner holding that object. Mode 0 reports the view as a non-focusable DrawerLayout and handles
 * window-state events without filling them. Modes 1 and 2 mostly fall through to platform or
 * compat defaults. In mode 2, performAccessibilityAction returns false for any action the base
 * class does not handle.
 */
package app.widget;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.PreferenceRecyclerViewAccessibilityDelegate;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerViewAccessibilityDelegate;

public final class DrawerAccessibilityDelegate extends AccessibilityDelegateCompat {
    /**
     * Chooses the branch in every override; each constructor sets it together with owner, so mode
     * 0 always pairs with a DrawerLayout owner.
     */
    public final int mode;
    public final Object owner;

    public DrawerAccessibilityDelegate(DrawerLayout drawerLayout) {
        super();
        this.mode = 0;
        this.owner = drawerLayout;
        new Rect();
    }

    public DrawerAccessibilityDelegate(RecyclerViewAccessibilityDelegate recyclerViewDelegate) {
        super();
        this.mode = 2;
        this.owner = recyclerViewDelegate;
    }

    public DrawerAccessibilityDelegate(PreferenceRecyclerViewAccessibilityDelegate preferenceDelegate) {
        super();
        this.mode = 1;
        this.owner = preferenceDelegate;
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat info) {
        Object obj = this.owner;
        // A plain platform delegate fills the unwrapped node first, so the default data is in
        // place before mode 0 overrides parts of it.
        View.AccessibilityDelegate accessibilityDelegate = new View.AccessibilityDelegate();
        switch (this.mode) {
            case 0:
                AccessibilityNodeInfo nodeInfo = info.unwrap();
                accessibilityDelegate.onInitializeAccessibilityNodeInfo(view, nodeInfo);
                // The class name, the cleared focus flags and the removed focus actions make
                // accessibility services treat the container as a non-focusable DrawerLayout.
                nodeInfo.setClassName(DrawerLayout.class.getName());
                nodeInfo.setFocusable(false);
                nodeInfo.setFocused(false);
                nodeInfo.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_FOCUS);
                nodeInfo.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLEAR_FOCUS);
                return;
            default:
                // Other modes get the platform defaults with nothing changed.
                accessibilityDelegate.onInitializeAccessibilityNodeInfo(view, info.unwrap());
                return;
        }
    }

    @Override
    public final void onInitializeAccessibilityEvent(View view, AccessibilityEvent accessibilityEvent) {
        switch (this.mode) {
            case 0:
                super.onInitializeAccessibilityEvent(view, accessibilityEvent);
                // Keeps the event class name consistent with the class name set on the node info
                // above.
                accessibilityEvent.setClassName(DrawerLayout.class.getName());
                return;
            default:
                super.onInitializeAccessibilityEvent(view, accessibilityEvent);
                return;
        }
    }

    @Override
    public final boolean dispatchPopulateAccessibilityEvent(View view, AccessibilityEvent accessibilityEvent) {
        boolean dispatchPopulateAccessibilityEvent;
        switch (this.mode) {
            case 0:
                // Type 32 is TYPE_WINDOW_STATE_CHANGED. Mode 0 returns true for it without adding
                // any text, marking the event as handled; other types use the platform default.
                if (accessibilityEvent.getEventType() == 32) {
                    accessibilityEvent.getText();
                    DrawerLayout drawerLayout = (DrawerLayout) this.owner;
                    dispatchPopulateAccessibilityEvent = true;
                } else {
                    dispatchPopulateAccessibilityEvent = new View.AccessibilityDelegate().dispatchPopulateAccessibilityEvent(view, accessibilityEvent);
                }
                return dispatchPopulateAccessibilityEvent;
            default:
                return super.dispatchPopulateAccessibilityEvent(view, accessibilityEvent);
        }
    }

    @Override
    public final boolean onRequestSendAccessibilityEvent(ViewGroup viewGroup, View view, AccessibilityEvent accessibilityEvent) {
        switch (this.mode) {
            case 0:
                // Mode 0 skips the compat base and asks a plain platform delegate whether the
                // child's event may be sent.
                return new View.AccessibilityDelegate().onRequestSendAccessibilityEvent(viewGroup, view, accessibilityEvent);
            default:
                return super.onRequestSendAccessibilityEvent(viewGroup, view, accessibilityEvent);
        }
    }

    @Override
    public final boolean performAccessibilityAction(View view, int action, Bundle bundle) {
        switch (this.mode) {
            case 2:
                // In mode 2, an action the base class handled returns true; any other action
                // returns false.
                if (super.performAccessibilityAction(view, action, bundle)) {
                    return true;
                }
                RecyclerViewAccessibilityDelegate recyclerViewDelegate = (RecyclerViewAccessibilityDelegate) this.owner;
                return false;
            default:
                // Modes 0 and 1 return the base class result unchanged.
                return super.performAccessibilityAction(view, action, bundle);
        }
    }
}
