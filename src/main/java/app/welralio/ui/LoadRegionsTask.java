/*
 * A function reference that calls WelraLioMainActivity.isCurrentSession with the captured
 * activity, index, token and region name, and returns the result boxed as a Boolean. The super
 * call supplies Kotlin reflection metadata naming loadGatewayRegions$requestIsCurrent. Both
 * branches in the constructor and in invoke do identical work, so mode only changes the stored
 * field value.
 */
package app.welralio.ui;

import app.welralio.android.WelraLioMainActivity;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

public final class LoadRegionsTask extends FunctionReferenceImpl implements Function0 {
    public final int mode;
    public final WelraLioMainActivity activity;
    public final int index;
    public final AccountOperationToken token;
    public final String regionName;

    /**
     * The regionId argument is stored as regionName.
     */
    public LoadRegionsTask(WelraLioMainActivity activity, int index, AccountOperationToken operationToken, String regionId, int mode) {
        super(0, Intrinsics.Kotlin.class, "requestIsCurrent", "loadGatewayRegions$requestIsCurrent(Lapp/welralio/android/WelraLioMainActivity;ILapp/welralio/android/WelraLioMainActivity$AccountOperationToken;Ljava/lang/String;)Z", 0);
        this.mode = mode;
        switch (mode) {
            case 1:
                this.activity = activity;
                this.index = index;
                this.token = operationToken;
                this.regionName = regionId;
                return;
            default:
                this.activity = activity;
                this.index = index;
                this.token = operationToken;
                this.regionName = regionId;
                return;
        }
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                // isCurrentSession receives the index first, followed by activity, token and
                // regionName, which is not the parameter order in the metadata signature string.
                return Boolean.valueOf(WelraLioMainActivity.isCurrentSession(this.index, this.activity, this.token, this.regionName));
            default:
                return Boolean.valueOf(WelraLioMainActivity.isCurrentSession(this.index, this.activity, this.token, this.regionName));
        }
    }
}
