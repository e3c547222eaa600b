/*
 * Shows a one-layout fragment whose button passes taps to the ProviderFunction it was built with.
 * onCreateView inflates the layout, onViewCreated makes the fragment that button's click listener,
 * and onClick calls the listener's invoke.
 */
package app.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;


import kotlin.jvm.internal.Intrinsics;

public final class AddButtonFragment extends androidx.fragment.app.Fragment implements View.OnClickListener {
    public final ProviderFunction listener;

    public AddButtonFragment(ProviderFunction listener) {
        this.listener = listener;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // attachToRoot is false, so the fragment manager, not the inflater, adds the view to the
        // container.
        return inflater.inflate(2131492900, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        view.findViewById(2131296378).setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        Intrinsics.checkNotNullParameter(v, "v");
        // The id check means any other view that shares this listener cannot trigger the callback.
        if (v.getId() == 2131296378) {
            this.listener.invoke();
        }
    }
}
