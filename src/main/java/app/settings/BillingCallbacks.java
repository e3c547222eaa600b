package app.settings;

import java.util.ArrayList;

public final class BillingCallbacks
{
    public final SettingsFragment fragment;

    public BillingCallbacks(SettingsFragment fragment)
    {
        this.fragment = fragment;
    }

    public void onConsumed(Y.f_2 result, String str)
    {
        // Only a result code of 0 is acted on. Other codes are ignored here.
        if (result.b == 0)
            fragment.X().runOnUiThread(new ActionTask(0, fragment));
    }

    public void onSkuDetails(Y.f_2 billingResult, ArrayList skuDetails)
    {
        // The donation dialog appears only when the details query returned code 0.
        if (billingResult.b == 0)
            new DonationDialog(skuDetails).h0(fragment.o(), "donation");
    }

}
