package android.support.v4.media.session;

import android.content.Context;

/**
 * The app's own static helpers that its callers reach under this name.
 */
public final class a_2 {
    private a_2() {
    }

    /**
     * Appends the quantity string pluralsId for n (for example "2 hours ") to builder.
     */
    public static void b(Context context, int n, int pluralsId, StringBuilder builder) {
        builder.append(context.getResources().getQuantityString(pluralsId, n, n));
    }
}
