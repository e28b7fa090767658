/*
 * Fixed sets of three Android package names and fourteen address ranges in CIDR notation, nine
 * IPv4 and five IPv6, built once when the class loads.
 */
package app.welralio.ui;

import java.util.Set;
import kotlin.collections.ArraysKt;

public abstract class TelegramAllowlist {

    public static final Set telegramPackageNames = ArraysKt.toSet(new String[]{"org.telegram.messenger", "org.telegram.messenger.web", "org.thunderdog.challegram"});
    public static final Set telegramCidrRanges = ArraysKt.toSet(new String[]{"91.108.56.0/22", "91.108.4.0/22", "91.108.8.0/22", "91.108.16.0/22", "91.108.12.0/22", "149.154.160.0/20", "91.105.192.0/23", "91.108.20.0/22", "185.76.151.0/24", "2001:b28:f23d::/48", "2001:b28:f23f::/48", "2001:67c:4e8::/48", "2001:b28:f23c::/48", "2a0a:f280::/32"});
}
