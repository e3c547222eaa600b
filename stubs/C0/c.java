package C0;

/*
 * Stand-in for the Play Billing library's check of a SkuDetails entry (not served here, README
 * "Stand-ins"). The app never hands it one: its SKU lists are empty.
 */
public final class c {
    private c() {
    }

    public static void l(Object skuDetails) {
    }
}
