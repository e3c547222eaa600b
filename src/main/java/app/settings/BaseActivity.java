/*
 * Chooses a light or dark theme from a boolean preference as each screen starts.
 */
package app.settings;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.velbenor.R;

/**
 * Base of every screen: applies the theme preference before the window is created.
 */
public class BaseActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate and before any setContentView, so views inflate with the
        // chosen theme; a missing "theme" preference means light.
        setTheme(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("theme", false)
                ? R.style.AppThemeDark : R.style.AppThemeLight);
        super.onCreate(savedInstanceState);
    }

}
