package app.billing;

/*
 * Stand-in for the Play Billing library's timeout handler of a consume request (not served here,
 * README "Stand-ins"); with no service here no request is queued, so it never runs.
 */
public final class ConsumeTimeout implements Runnable {
    public ConsumeTimeout(BillingClient client, Object callbacks, BillingConsumeParams params) {
    }

    @Override
    public void run() {
    }
}
