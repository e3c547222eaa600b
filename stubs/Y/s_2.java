/*
 * Events are plain strings, not the library's structured log records.
 */
package Y;

/*
 * Stand-in for the Play Billing library's log-event factory (not served here, README
 * "Stand-ins"). SettingsFragment names it BillingResults, DialogClickHandler Y.s_2. An event is
 * the text of what happened; the stand-in BillingClient keeps no log.
 */
public final class s_2 {
    private s_2() {
    }

    /** The event of a state change, e.g. 12 for ending the connection. */
    public static Object create(int event) {
        return "event " + event;
    }

    /** The event of a failed call of the given type. */
    public static Object create(int event, int type, f_2 result) {
        return "event " + event + " type " + type + " code " + result.b;
    }

    public static Object a(int event, int type, f_2 result) {
        return create(event, type, result);
    }
}
