package app.settings;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

public final class PrefsFragment extends PreferenceFragmentCompat {
    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Throws unless the preference manager is already set, so this must run after super.onCreate.
        if (getPreferenceManager() == null) {
            throw new RuntimeException("This should be called after super.onCreate.");
        }
        addPreferencesFromResource(2131951621);
    }
}
