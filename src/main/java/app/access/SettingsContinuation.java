package app.access;

import app.api.DispatchTask;
import app.tunnel.vpn.SettingsStore;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * One-argument callbacks chosen by kind, each with the two values it was built with. The kinds
 * are added with the jobs that build them.
 */
public final class SettingsContinuation implements Function1 {
    public final int kind;
    public final Object first;
    public final Object second;

    public SettingsContinuation(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(Object argument) {
        switch (this.kind) {
            case 28: {
                // A region tapped on the guide's sample map: it becomes the sample's pick, and the
                // guide is built again to show it. The real server choice is not touched.
                ((SettingsStore) this.first).selectedId = (String) argument;
                ((DispatchTask) this.second).invoke();
                return Unit.INSTANCE;
            }
            default:
                throw new IllegalStateException("SettingsContinuation kind " + this.kind + " has no body yet");
        }
    }
}
