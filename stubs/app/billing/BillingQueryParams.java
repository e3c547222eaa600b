package app.billing;

import java.util.List;

/*
 * Stand-in for QueryProductDetailsParams of the Play Billing library (not served here, README
 * "Stand-ins"): the products to query.
 */
public final class BillingQueryParams {
    public List products;
}
