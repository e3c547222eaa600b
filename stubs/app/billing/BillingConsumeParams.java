/*
 * A null token passes; the library's builder throws.
 */
package app.billing;

/*
 * Stand-in for ConsumeParams of the Play Billing library (not served here, README "Stand-ins").
 */
public final class BillingConsumeParams {
    public String purchaseToken;
}
