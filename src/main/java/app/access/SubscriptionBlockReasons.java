/*
 * Holds one static read-only set of five snake_case reason strings, built once at class load.
 */
package app.access;

import kotlin.collections.SetsKt;

import java.util.Set;

public abstract class SubscriptionBlockReasons {
    public static final Set blockingReasons = SetsKt.setOf(new String[]{"downgrade_not_allowed", "active_renewal_must_be_canceled", "store_subscription_active", "store_subscription_on_hold", "payment_method_unavailable"});
}
