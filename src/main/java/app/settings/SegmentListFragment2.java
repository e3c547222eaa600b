package app.settings;

import android.database.Cursor;

import androidx.fragment.app.Fragment;

/**
 * Base of the segment list fragments: the cursor their loader delivers.
 */
public abstract class SegmentListFragment2 extends Fragment {
    public abstract Cursor loadCursor();
}
