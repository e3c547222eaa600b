/*
 * Forwards billing results to a SettingsFragment and ignores any result whose code is not 0. A
 * consume response posts ActionTask kind 0 to the UI thread to show a toast, and SKU details open
 * an ItemPickerDialog tagged "donation".
 */
package app.settings;

import java.util.ArrayList;

public final class BillingCallbacks
{
    public final SettingsFragment fragment;

    public BillingCallbacks(SettingsFragment fragment)
    {
        this.fragment = fragment;
    }

    public void onConsumeResponse(Y.f_2 result, String str)
    {
        if (result.b == 0)
            fragment.requireActivity().runOnUiThread(new ActionTask(0, fragment));
    }

    public void onSkuDetails(Y.f_2 billingResult, ArrayList<app.model.LineItem> skuDetails)
    {
        if (billingResult.b == 0)
            new ItemPickerDialog(skuDetails).show(fragment.getChildFragmentManager(), "donation");
    }

}
