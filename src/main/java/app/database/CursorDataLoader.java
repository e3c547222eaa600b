/*
 * Loads a cursor on a background thread through AsyncTaskLoader, with subclasses building the
 * query in buildCursor. The latest cursor is kept in a field. swapCursor replaces it, delivers the
 * new one while the loader is started, and closes the one it replaced. Cursors that arrive after a
 * reset or cancel are closed rather than kept.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.AsyncTaskLoader;

public abstract class CursorDataLoader extends AsyncTaskLoader {
    public Cursor cursor;

    public abstract Cursor buildCursor();

    public CursorDataLoader(Context context) {
        super(context);
    }

    @Override
    public final void deliverResult(Object obj) {
        swapCursor((Cursor) obj);
    }

    @Override
    public final Object loadInBackground() {
        Cursor buildCursor = buildCursor();
        // getCount makes the query run here, off the main thread, rather than when the cursor is
        // first read.
        buildCursor.getCount();
        return buildCursor;
    }

    @Override
    public final void onCanceled(Object obj) {
        Cursor cursor = (Cursor) obj;
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    public final void onReset() {
        // The running load is cancelled first, and its cursor is closed in onCanceled.
        cancelLoad();
        Cursor cursor = this.cursor;
        if (!(cursor == null || cursor.isClosed())) {
            Cursor cursor2 = this.cursor;
            cursor2.close();
        }
        this.cursor = null;
    }

    @Override
    public final void onStartLoading() {
        Cursor cursor = this.cursor;
        if (cursor != null) {
            // Redelivers the cached cursor right away so a restarted consumer gets data before any
            // reload.
            swapCursor(cursor);
        }
        // Take any pending content change and start a fresh load if needed
        boolean changed = takeContentChanged();
        // Reloads only when content changed or nothing is cached yet.
        if (changed || this.cursor == null) {
            forceLoad();
        }
    }

    @Override
    public final void onStopLoading() {
        cancelLoad();
    }

    public final void swapCursor(Cursor cursor) {
        // After a reset nothing may keep a cursor, so an incoming one is closed and dropped.
        if (isReset()) {
            if (cursor != null) {
                cursor.close();
                return;
            }
            return;
        }
        Cursor cursor2 = this.cursor;
        this.cursor = cursor;
        if (isStarted()) {
            super.deliverResult(cursor);
        }
        // The old cursor is closed only after the new one is delivered so the consumer has already
        // switched, and it is left open when the same cursor is swapped in.
        if (cursor2 != null && cursor2 != cursor && !cursor2.isClosed()) {
            cursor2.close();
        }
    }
}
