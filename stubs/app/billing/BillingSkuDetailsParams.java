/*
 * A null id or type passes; the library throws.
 */
package app.billing;

/*
 * Stand-in for QueryProductDetailsParams.Product of the Play Billing library (not served here,
 * README "Stand-ins"); Builder is its builder.
 */
public final class BillingSkuDetailsParams {
    public final String productId;
    public final String type;

    public BillingSkuDetailsParams(Builder builder) {
        this.productId = builder.productId;
        this.type = builder.productType;
    }

    public static final class Builder {
        public String productId;
        public String productType;
    }
}
