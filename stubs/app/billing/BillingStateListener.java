/*
 * Setup results only; the library's listener also has onBillingServiceDisconnected.
 */
package app.billing;

/*
 * Stand-in for BillingClientStateListener of the Play Billing library (not served here, README
 * "Stand-ins"): the end of a connection attempt.
 */
public interface BillingStateListener {
    void handleBillingResult(Y.f_2 billingResult);
}
