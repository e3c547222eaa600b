package Y;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for BillingFlowParams of the Play Billing library (not served here, README
 * "Stand-ins"): d its subscription update, e the products, f the (empty) SKU list.
 */
public final class e_2 {
    public boolean a;
    public String b;
    public String c;
    public d_2 d;
    public List e;
    public ArrayList<Object> f;
    public boolean g;
}
