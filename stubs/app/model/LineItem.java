package app.model;

import org.json.JSONObject;

/*
 * Stand-in for ProductDetails of the Play Billing library (not served here, README
 * "Stand-ins"): a product the store offers. DialogClickHandler reads its letters: b the JSON it
 * came from, c the product id, d the product type, f the SKU details token, g the serialized
 * docid, h the subscription offers (none for one-time products).
 */
public final class LineItem {
    public final String name;
    public final JSONObject b;
    public final String c;
    public final String d;
    public final String f;
    public final String g;
    public final Object h;
    private final Detail detail;

    public LineItem(String productId, String name, String formattedPrice, String offerToken) {
        this.name = name;
        this.b = new JSONObject();
        this.c = productId;
        this.d = "inapp";
        this.f = "";
        this.g = null;
        this.h = null;
        this.detail = new Detail(formattedPrice, offerToken);
    }

    /** The one-time purchase offer. */
    public Detail detail() {
        return detail;
    }

    public static final class Detail {
        public final String label;
        public final String b;

        public Detail(String formattedPrice, String offerToken) {
            this.label = formattedPrice;
            this.b = offerToken;
        }
    }
}
