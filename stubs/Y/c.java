package Y;

import app.model.LineItem;

/*
 * Stand-in for BillingFlowParams.ProductDetailsParams of the Play Billing library (not served
 * here, README "Stand-ins"): a product and its offer token; Builder is its builder.
 */
public final class c {
    public final LineItem a;
    public final String b;

    public c(Builder builder) {
        this.a = (LineItem) builder.first;
        this.b = (String) builder.second;
    }

    public static final class Builder {
        public Object first;
        public Object second;
    }
}
