package com.android.billingclient.api;

import android.app.Activity;

/*
 * Stand-in for ProxyBillingActivity of the Play Billing library (not served here, README
 * "Stand-ins"): the screen that would show the store's buy intent. Nothing starts it here and the
 * manifest does not declare it.
 */
public class ProxyBillingActivity extends Activity {
}
