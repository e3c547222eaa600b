/*
 * Holds billing results as fixed code-and-message pairs; g and h are the same objects as the
 * disconnected and timeout results, and a makes a new one.
 */
package Y;

/*
 * Stand-in for the Play Billing library's table of BillingResult constants (not served here,
 * README "Stand-ins"). SettingsFragment names it BillingResponseCode, DialogClickHandler Y.u_2.
 */
public final class u_2 {
    public static final f_2 OK = new f_2(0, "");
    public static final f_2 SERVICE_UNAVAILABLE_RESULT = new f_2(2, "Billing service unavailable on device.");
    public static final f_2 SERVICE_DISCONNECTED_RESULT = new f_2(-1, "Service connection is disconnected.");
    public static final f_2 SERVICE_TIMEOUT_RESULT = new f_2(-3, "Timeout communicating with service.");
    public static final f_2 FEATURE_NOT_SUPPORTED_RESULT = new f_2(-2, "Feature is not supported.");
    public static final f_2 g = SERVICE_DISCONNECTED_RESULT;
    public static final f_2 h = SERVICE_TIMEOUT_RESULT;
    public static final f_2 i = new f_2(-2, "Client does not support subscriptions.");
    public static final f_2 d = new f_2(-2, "Client does not support extra params.");
    public static final f_2 j = new f_2(-2, "Client does not support multi-item purchases.");
    public static final f_2 k = new f_2(-2, "Client does not support offer id token.");
    public static final f_2 l = new f_2(-2, "Client does not support ProductDetails.");
    public static final f_2 n = new f_2(5, "Please provide a valid listener for purchases updates.");

    private u_2() {
    }

    public static f_2 a(int responseCode, String debugMessage) {
        return new f_2(responseCode, debugMessage);
    }
}
