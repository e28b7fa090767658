// Stand-in for R8's name of Google Play Billing's BillingResult (Play Billing is not rebuilt); the
// callers only pass it on.
package J0;

public class e_2 {
}
