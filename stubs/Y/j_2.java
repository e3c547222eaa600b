package Y;

/*
 * Stand-in for the Play Billing library's holder of the purchases listener (not served here,
 * README "Stand-ins").
 */
public final class j_2 {
}
