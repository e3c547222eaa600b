package android.support.v4.media.session;

/**
 * The app's own static helpers that its callers reach under this name.
 */
public final class a_2 {
    private a_2() {
    }
}
