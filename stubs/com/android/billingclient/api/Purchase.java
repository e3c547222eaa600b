package com.android.billingclient.api;

/*
 * Stand-in for Purchase of the Play Billing library (not served here, README "Stand-ins"). The
 * store is absent here, so none is ever made.
 */
public final class Purchase {
    private String purchaseToken;

    /**
     * Always null here, unlike the library, which returns the purchase's token.
     */
    public String getPurchaseToken() {
        return purchaseToken;
    }
}
