package Y;

/*
 * Stand-in for BillingFlowParams.SubscriptionUpdateParams of the Play Billing library (not
 * served here, README "Stand-ins"): b the old purchase token, a the replacement mode, c_2 the
 * original external transaction id.
 */
public final class d_2 {
    public int a;
    public Object b;
    public Object c_2;
}
