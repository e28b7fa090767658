/*
 * Holds one Telegram sign-in bootstrap in progress: its authorization launch, browser package,
 * server response, poller and installation id. equals compares all five fields, and hashCode and
 * toString use the same five in the same order, so equal instances hash alike.
 */
package app.welralio.ui;

import app.util.CommonUtils;

import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;

public final class PendingTelegramBootstrap {
    public final TelegramAuthorizationLaunch authorization;
    public final String browserPackage;
    public final JSONObject response;
    public final BootstrapPoller search;
    public final String installationID;

    public PendingTelegramBootstrap(TelegramAuthorizationLaunch authorization, String browserPackage,
                                    JSONObject response, BootstrapPoller search, String installationID) {
        // A null installationID makes construction throw; the other four arguments are not checked
        // here.
        Intrinsics.checkNotNullParameter(installationID, "installationID");

        this.authorization = authorization;
        this.browserPackage = browserPackage;
        this.response = response;
        this.search = search;
        this.installationID = installationID;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PendingTelegramBootstrap)) return false;

        PendingTelegramBootstrap other = (PendingTelegramBootstrap) o;
        TelegramAuthorizationLaunch otherAuthorization = other.authorization;

        if (!Intrinsics.areEqual(authorization, otherAuthorization)) {
            return false;
        }
        if (!Intrinsics.areEqual(browserPackage, other.browserPackage)) {
            return false;
        }
        if (!Intrinsics.areEqual(response, other.response)) {
            return false;
        }
        if (!Intrinsics.areEqual(search, other.search)) {
            return false;
        }
        if (!Intrinsics.areEqual(installationID, other.installationID)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // hashCode dereferences authorization, response and search directly, so it needs all three
        // non-null; the fields are folded in declaration order with multiplier 31.
        int hash = CommonUtils.hashWithString(authorization.hashCode() * 31, 31, browserPackage);
        int responseHash = (response.hashCode() + hash) * 31;
        int searchHash = (search.hashCode() + responseHash) * 31;

        return installationID.hashCode() + searchHash;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("PendingTelegramBootstrap(authorization=");
        String tail = ", installationID=";

        sb.append(authorization).append(", browserPackage=")
                .append(browserPackage).append(", response=").append(response)
                .append(", search=").append(search).append(tail);

        return CommonUtils.appendTwo(sb, installationID, ")");
    }

}
