package app.config;

/*
 * Stand-in for the Play Billing library's client configuration (not served here, README
 * "Stand-ins").
 */
public final class BillingClientConfig {
    public BillingClientConfig(int version) {
    }
}
