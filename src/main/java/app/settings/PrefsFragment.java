package app.settings;

public final class PrefsFragment extends O.t_2 {
    @Override
    public final void g0(String rootKey) {
        // Throws unless V is already set, so g0 must run after super.onCreate.
        if (V == null) {
            throw new RuntimeException("This should be called after super.onCreate.");
        }
        i0(V.e(Z(), 2131951621, V.g));
    }
}
