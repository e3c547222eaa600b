package app.billing;

import com.android.billingclient.api.Purchase;

import java.util.List;

/*
 * Stand-in for PurchasesUpdatedListener of the Play Billing library (not served here, README
 * "Stand-ins"): the result of a purchase.
 */
public interface PurchasesUpdateListener {
    void consumePurchases(Y.f_2 billingResult, List<Purchase> purchases);
}
