package Y;

/*
 * Stand-in for the Play Billing library's plain request for a buy intent (not served here,
 * README "Stand-ins"). With no service here it is never sent.
 */
public final class m_2 {
    public m_2(app.billing.BillingClient client, String productId, String productType, int apiVersion) {
    }
}
