/*
 * Provides the cursor for a CursorDataLoader, and the constructor used picks the source: either a
 * SegmentFragment's own query or the newest rows of the items table.
 */
package app.settings;

import android.content.Context;
import android.database.Cursor;

import app.database.CursorDataLoader;
import app.database.ItemSeriesDao;
import com.velbenor.VelbeNor;
import kotlin.jvm.internal.Intrinsics;

public final class ItemCursorLoader extends CursorDataLoader {
    public final Object source;

    public final int kind;

    public ItemCursorLoader(SegmentFragment fragment, Context context) {
        super(context);
        this.kind = 0;
        this.source = fragment;
    }

    public ItemCursorLoader(VelbeNor context) {
        super(context);
        this.kind = 1;
        this.source = context;
        Intrinsics.checkNotNullParameter(context, "context");
    }

    @Override
    public final Cursor buildCursor() {
        // Kind 0 delegates to the fragment. Any other kind queries the shared ItemSeriesDao, which
        // must already be initialised or this throws.
        return switch (kind) {
            case 0 -> ((SegmentFragment) source).loadCursor();
            default -> {
                ItemSeriesDao expenseDatabase = ItemSeriesDao.sInstance;
                if (expenseDatabase == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("sInstance");
                    throw null;
                }
                int itemCount = ((VelbeNor) source).recentItemCount;
                Cursor cursor = expenseDatabase.database.query("items",
                        ItemSeriesDao.itemColumns, null, null, null, null, "_id DESC", String.valueOf(itemCount));
                Intrinsics.checkNotNullExpressionValue(cursor, "query(...)");
                yield cursor;
            }
        };
    }
}
