package app.billing;

/*
 * Stand-in for the Play Billing library's query and consume requests (not served here, README
 * "Stand-ins"); kind 0 consumes, kind 1 queries product details. With no service here nothing
 * runs them.
 */
public final class QueryTask {
    public QueryTask(BillingClient client, Object params, Object callbacks, int kind) {
    }
}
