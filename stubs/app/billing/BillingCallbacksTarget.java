package app.billing;

/*
 * Stand-in for a Play Billing library type that SettingsFragment imports and does not use (the
 * library is not served here, README "Stand-ins").
 */
public interface BillingCallbacksTarget {
}
