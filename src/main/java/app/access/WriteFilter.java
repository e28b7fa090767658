/*
 * Boolean predicate whose kind chooses the rule, bound to a tenant id and a second id held in
 * writeId. Kind 0 accepts a JSON record for environment "prod" whose tenant_id and write_id match.
 * Kind 1 accepts a push broadcast whose tenant and user ids are absent or match. Kind 2, and any
 * other value, defers to RouteSpec.isValidRecord with both ids.
 */
package app.access;

import app.connection.RouteSpec;
import app.update.PushBroadcastMessage;

import org.json.JSONObject;
import kotlin.jvm.functions.Function1;
import kotlin.text.Regex;
import kotlin.jvm.internal.Intrinsics;

public final class WriteFilter implements Function1 {
    /** invoke under the name some callers use. */
    public final Object transform(Object newValue) {
        return invoke(newValue);
    }

    @Override
    public final Object invoke(Object newValue) {
        switch (this.kind) {
            case 2:
                Regex pattern = RouteSpec.dottedNamePattern;
                return Boolean.valueOf(RouteSpec.isValidRecord(this.tenantId, this.writeId, (JSONObject) newValue));
            default:
                Regex fallbackPattern = RouteSpec.dottedNamePattern;
                return Boolean.valueOf(RouteSpec.isValidRecord(this.tenantId, this.writeId, (JSONObject) newValue));
            case 0:
                JSONObject jsonObject = (JSONObject) newValue;
                // A null record yields false without being dereferenced, because the first
                // comparison fails and && stops before jsonObject.optString runs.
                return Boolean.valueOf(Intrinsics.areEqual(jsonObject != null ? jsonObject.optString("environment") : null, "prod") && Intrinsics.areEqual(jsonObject.optString("tenant_id"), this.tenantId) && Intrinsics.areEqual(jsonObject.optString("write_id"), this.writeId));
            case 1:
                // A null message throws here. Inside the message, a null tenantID or userID
                // matches anything: for example, tenantID null with userID equal to writeId
                // passes.
                Intrinsics.checkNotNullParameter((PushBroadcastMessage) newValue, "it");
                String tenantID = ((PushBroadcastMessage) newValue).tenantID;
                return Boolean.valueOf((tenantID == null || Intrinsics.areEqual(tenantID, this.tenantId)) && (((PushBroadcastMessage) newValue).userID == null || Intrinsics.areEqual(((PushBroadcastMessage) newValue).userID, this.writeId)));
        }
    }

    public WriteFilter(int i, String str, String str2) {
        this.kind = i;
        this.tenantId = str;
        this.writeId = str2;
    }

    public final String tenantId;
    public final String writeId;
    public final int kind;
}
