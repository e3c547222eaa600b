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

/**
 * One class serves three owners chosen by mode: 0 wraps a DrawerLayout, 1 a
 * PreferenceRecyclerViewAccessibilityDelegate, 2 a RecyclerViewAccessibilityDelegate. Every method
 * casts owner by mode, so each constructor must keep its mode and owner type paired.
 */
public final class DrawerAccessibilityDelegate extends AccessibilityDelegateCompat {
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
        View.AccessibilityDelegate accessibilityDelegate = this.mOriginalDelegate;
        switch (this.mode) {
            // The drawer node reports itself as DrawerLayout and is never focusable, and the focus
            // and clear-focus actions are removed so services do not offer them on the container.
            case 0:
                AccessibilityNodeInfo nodeInfo = info.mInfo;
                accessibilityDelegate.onInitializeAccessibilityNodeInfo(view, nodeInfo);
                nodeInfo.setClassName(DrawerLayout.class.getName());
                nodeInfo.setFocusable(false);
                nodeInfo.setFocused(false);
                nodeInfo.removeAction((AccessibilityNodeInfo.AccessibilityAction) AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_FOCUS.mAction);
                nodeInfo.removeAction((AccessibilityNodeInfo.AccessibilityAction) AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLEAR_FOCUS.mAction);
                return;
            case 1:
                PreferenceRecyclerViewAccessibilityDelegate preferenceDelegate = (PreferenceRecyclerViewAccessibilityDelegate) obj;
                preferenceDelegate.mDefaultItemDelegate.onInitializeAccessibilityNodeInfo(view, info);
                RecyclerView recyclerView = preferenceDelegate.mRecyclerView;
                // Stays -1 when the view has no holder or the holder is attached to no
                // RecyclerView.
                int position = -1;
                RecyclerView.ViewHolder holder = RecyclerView.getChildViewHolderInt(view);
                if (holder != null) {
                    RecyclerView ownerRecyclerView = holder.mOwnerRecyclerView;
                    if (ownerRecyclerView != null) {
                        position = ownerRecyclerView.getAdapterPositionInRecyclerView(holder);
                    }
                }
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter instanceof PreferenceGroupAdapter) {
                    ((PreferenceGroupAdapter) adapter).getItem(position);
                    return;
                }
                return;
            default:
                accessibilityDelegate.onInitializeAccessibilityNodeInfo(view, info.mInfo);
                RecyclerViewAccessibilityDelegate recyclerViewDelegate = (RecyclerViewAccessibilityDelegate) obj;
                // Item info comes from the layout manager only when no adapter updates are pending
                // and a layout manager exists. Otherwise the node keeps the default info set
                // above.
                if (!recyclerViewDelegate.mRecyclerView.hasPendingAdapterUpdates() && recyclerViewDelegate.mRecyclerView.getLayoutManager() != null) {
                    recyclerViewDelegate.mRecyclerView.getLayoutManager().onInitializeAccessibilityNodeInfoForItem(view, info);
                    return;
                }
                return;
        }
    }

    @Override
    public final void onInitializeAccessibilityEvent(View view, AccessibilityEvent accessibilityEvent) {
        switch (this.mode) {
            case 0:
                super.onInitializeAccessibilityEvent(view, accessibilityEvent);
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
                // Window-state-change events (type 32) are reported as handled without reaching
                // the original delegate. Every other event type passes through to it.
                if (accessibilityEvent.getEventType() == 32) {
                    accessibilityEvent.getText();
                    DrawerLayout drawerLayout = (DrawerLayout) this.owner;
                    View visibleDrawer = drawerLayout.findVisibleDrawer();
                    if (visibleDrawer != null) {
                        int gravity = drawerLayout.getDrawerViewAbsoluteGravity(visibleDrawer);
                        Gravity.getAbsoluteGravity(gravity, drawerLayout.getLayoutDirection());
                    }
                    dispatchPopulateAccessibilityEvent = true;
                } else {
                    dispatchPopulateAccessibilityEvent = this.mOriginalDelegate.dispatchPopulateAccessibilityEvent(view, accessibilityEvent);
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
                // Mode 0 skips the compat wrapper and asks the original platform delegate
                // directly.
                return this.mOriginalDelegate.onRequestSendAccessibilityEvent(viewGroup, view, accessibilityEvent);
            default:
                return super.onRequestSendAccessibilityEvent(viewGroup, view, accessibilityEvent);
        }
    }

    @Override
    public final boolean performAccessibilityAction(View view, int action, Bundle bundle) {
        switch (this.mode) {
            case 1:
                // Mode 1 hands every action to the preference list's default item delegate.
                return ((PreferenceRecyclerViewAccessibilityDelegate) this.owner).mDefaultItemDelegate.performAccessibilityAction(view, action, bundle);
            case 2:
                // Mode 2 lets the default handling try first. An action it declines is reported as
                // not handled.
                if (super.performAccessibilityAction(view, action, bundle)) {
                    return true;
                }
                RecyclerViewAccessibilityDelegate recyclerViewDelegate = (RecyclerViewAccessibilityDelegate) this.owner;
                if (recyclerViewDelegate.mRecyclerView.hasPendingAdapterUpdates() || recyclerViewDelegate.mRecyclerView.getLayoutManager() == null) {
                    return false;
                }
                RecyclerView.Recycler recycler = recyclerViewDelegate.mRecyclerView.getLayoutManager().mRecyclerView.mRecycler;
                return false;
            default:
                return super.performAccessibilityAction(view, action, bundle);
        }
    }
}
