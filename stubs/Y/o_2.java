package Y;

import android.os.Bundle;

/*
 * Stand-in for the Play Billing library's request for a buy intent with extra params (not served
 * here, README "Stand-ins"). With no service here it is never sent.
 */
public final class o_2 {
    public o_2(app.billing.BillingClient client, int apiVersion, String productId, String productType,
               e_2 flowParams, Bundle extras) {
    }
}
