/*
 * Binds recent-item rows and adds a selection mode. A long press toggles an item, and while any
 * item is selected a plain click also toggles instead of running the inherited click. Rows get the
 * theme's selectable background.
 */
package app.settings;

import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.View;

import com.velbenor.VelbeNor;
import com.velbenor.R;

import kotlin.jvm.internal.Intrinsics;

public final class ItemClickListener extends ExpenseItemBinder implements View.OnLongClickListener {
    public ItemClickListener(VelbeNor mActivity, SharedPreferences preferences) {
        super(mActivity, preferences);
        Intrinsics.checkNotNullParameter(mActivity, "mActivity");
        this.activity = mActivity;

        int[] resourceIds = { 0 };
        TypedValue typedValue = new TypedValue();
        TypedArray styledAttributes =
                mActivity.obtainStyledAttributes(typedValue.data, new int[] { R.attr.selectableItemBackground });
        Intrinsics.checkNotNull(styledAttributes);
        // The resource id is resolved once; -1 is stored when the attribute has no resource.
        resourceIds[0] = styledAttributes.getResourceId(0, -1);
        // TypedArray is a pooled object, so it is recycled right after reading.
        styledAttributes.recycle();
        this.backgroundResId = resourceIds[0];
    }

    public final void initViews(View view) {
        view.setBackgroundResource(this.backgroundResId);
        view.setOnLongClickListener(this);
        super.initViews(view);
    }

    public final void onClick(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        int defaultFlags = VelbeNor.DEFAULT_FLAGS;
        VelbeNor activity = this.activity;

        boolean[] selected = activity.recentItemSelected;
        if(selected == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mRecentItemSelected");
            throw null;
        }

        int length = selected.length;

        // Scans for any selected entry. For example, with one of five items selected, a click
        // toggles this view instead of reaching super.onClick.
        for(int i = 0; i < length; ++i) {
            if (selected[i]) {
                VelbeNor.toggleRecentItem(activity, view);
                return;
            }
        }
        super.onClick(view);
    }

    public final boolean onLongClick(View v) {
        Intrinsics.checkNotNullParameter(v, "v");
        VelbeNor activity = this.activity;
        VelbeNor.toggleRecentItem(activity, v);
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    public final int backgroundResId;
    public final VelbeNor activity;
}
