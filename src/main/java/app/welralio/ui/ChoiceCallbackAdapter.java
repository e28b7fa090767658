/*
 * Adapts a one-argument callback to FirstLaunchGuideView.showSampleMapDialog. The choices,
 * activity, guide view, sample settings and completion task are captured at construction, and the
 * list given to invoke is appended as the final argument. The FunctionReferenceImpl constructor
 * records arity 1 along with the target's owner, name and signature.
 */
package app.welralio.ui;

import app.api.DispatchTask;
import app.welralio.android.WelraLioMainActivity;
import app.tunnel.vpn.SettingsStore;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

import kotlin.Unit;

import java.util.List;

/**
 * Function reference to the guide's "choose" callback, bound to its captured arguments.
 */
public final class ChoiceCallbackAdapter extends FunctionReferenceImpl implements Function1 {
    public final List choices;
    public final WelraLioMainActivity activity;
    public final FirstLaunchGuideView guideView;
    public final SettingsStore mapSample;
    public final DispatchTask onDone;

    public ChoiceCallbackAdapter(
            List choices,
            WelraLioMainActivity activity,
            FirstLaunchGuideView guideView,
            SettingsStore mapSample,
            DispatchTask onDone) {
        super(1, FirstLaunchGuideView.class, "choose", "_init_$choose(Ljava/util/List;Landroid/content/Context;Lapp/welralio/android/FirstLaunchGuideView;Lapp/welralio/android/FirstLaunchMapSample;Lkotlin/jvm/functions/Function0;Ljava/util/List;)V", 0);
        this.choices = choices;
        this.activity = activity;
        this.guideView = guideView;
        this.mapSample = mapSample;
        this.onDone = onDone;
    }

    @Override
    public final Object invoke(Object obj) {
        List list = (List) obj;
        // Kotlin's parameter check throws when the list is null, before the dialog code runs.
        Intrinsics.checkNotNullParameter(list, "p0");
        FirstLaunchGuideView.showSampleMapDialog(choices, activity, guideView, mapSample, onDone, list);
        return Unit.INSTANCE;
    }
}
