package app.model;

import org.json.JSONObject;

/*
 * Stand-in for ProductDetails of the Play Billing library (not served here, README
 * "Stand-ins"): a product the store offers. The store is absent here, so none is ever made.
 * DialogClickHandler reads its letters: b the JSON it came from, c the product id, d the product
 * type, f the SKU details token, g the serialized docid, h the subscription offers.
 */
public final class LineItem {
    public String name;
    public JSONObject b;
    public String c;
    public String d;
    public String f;
    public String g;
    public Object h;
    public Detail detail;

    /** The one-time purchase offer. */
    public Detail detail() {
        return detail;
    }

    public static final class Detail {
        public String label;
        public String b;
    }
}
