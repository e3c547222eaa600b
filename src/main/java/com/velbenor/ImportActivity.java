/*
 * Shows the import screen, keeps its restore radio group, and registers a result launcher built
 * from an IntentContracts with argument 2 and a DatabaseTask callback given defaultMode and this
 * activity. A click on the import button launches it with null input, so onCreate must have run
 * first.
 */
package com.velbenor;

import app.settings.BaseActivity;
import app.settings.DatabaseTask;
import app.settings.IntentContracts;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import androidx.activity.result.ActivityResultLauncher;

import kotlin.jvm.internal.Intrinsics;

public final class ImportActivity extends BaseActivity {
  public static final int defaultMode = 0;
  public RadioGroup radioGroup;
  public ActivityResultLauncher restoreLauncher;
  public ProgressBar progressBar;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_import);
    
    View radioGroup = findViewById(R.id.restoreRadioGroup);
    Intrinsics.checkNotNullExpressionValue(radioGroup, "findViewById(...)");
    this.radioGroup = (RadioGroup) radioGroup;
    
    IntentContracts contract = new IntentContracts(2);
    DatabaseTask task = new DatabaseTask(defaultMode, this);
    // AndroidX only accepts registerForActivityResult before the activity reaches STARTED, so it
    // is done here in onCreate.
    this.restoreLauncher = registerForActivityResult(contract, task);
  }
  
  public final void onImportButtonClicked(View view) {
    ActivityResultLauncher launcher = this.restoreLauncher;
    if (launcher != null) {
      launcher.launch(null);
    } else {
      // Reached only if the click arrives before onCreate has stored the launcher.
      Intrinsics.throwUninitializedPropertyAccessException("mRestoreLauncher");
    }
  }
}
