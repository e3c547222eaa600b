package app.settings;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.velbenor.R;

/**
 * Base of every screen: applies the theme preference before the window is created.
 */
public class BaseActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("theme", false)
                ? R.style.AppThemeDark : R.style.AppThemeLight);
        super.onCreate(savedInstanceState);
    }

    // The Kotlin screens were written against an SDK whose findViewById Kotlin saw as non-null;
    // the host's SDK jar annotates it @Nullable.
    @Override
    @androidx.annotation.NonNull
    public <T extends View> T findViewById(int id) {
        return super.findViewById(id);
    }
}
