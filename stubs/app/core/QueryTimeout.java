package app.core;

/*
 * Stand-in for the Play Billing library's timeout handler of a product query (not served here,
 * README "Stand-ins"); with no service here no query is queued, so it never runs.
 */
public final class QueryTimeout implements Runnable {
    public QueryTimeout(app.billing.BillingClient client, Object callbacks, int kind, boolean flag) {
    }

    @Override
    public void run() {
    }
}
