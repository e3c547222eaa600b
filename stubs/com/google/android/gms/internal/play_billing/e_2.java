package com.google.android.gms.internal.play_billing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
 * Stand-in for the Play Billing library's immutable list (not served here, README "Stand-ins").
 */
public final class e_2 {
    private e_2() {
    }

    /** An unmodifiable copy of list. */
    public static List l(List list) {
        return Collections.unmodifiableList(new ArrayList<Object>(list));
    }
}
