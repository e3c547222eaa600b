/*
 * No getDebugMessage() here, unlike BillingResult; read debugMessage.
 */
package Y;

/*
 * Stand-in for com.android.billingclient.api.BillingResult of the Play Billing library, which is
 * not served here (README "Stand-ins"). SettingsFragment names it BillingResult.
 */
public final class f_2 {
    /** The response code: 0 OK, 2 service unavailable, -1 service disconnected ... */
    public final int b;
    public final String debugMessage;

    public f_2(int responseCode, String debugMessage) {
        this.b = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return b;
    }
}
