package com.android.billingclient.api;

/*
 * Stand-in for Purchase of the Play Billing library (not served here, README "Stand-ins").
 */
public final class Purchase {
    private final String purchaseToken;

    public Purchase(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
