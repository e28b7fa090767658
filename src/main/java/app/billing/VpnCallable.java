/*
 * Bundles three callbacks behind one Function0, picks one by kind, and casts the generic fields
 * back to what that callback needs. Kind 0 decides whether a stored configuration may be restored,
 * by comparing its version with the newest entitlement version known for the tenant; it returns a
 * Boolean. Kind 1 applies the result of loading another invoice page to an open dialog. Any other
 * kind shows an error in a dialog's status text. Kinds other than 0 return Unit and do nothing
 * once the dialog is no longer showing.
 */
package app.billing;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.welralio.android.WelraLioMainActivity;
import app.welralio.android.vpn.WelraLioVpnService;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.ArrayList;

import app.api.ApiException;
import app.connection.ActiveConnectionResumeOwner;
import app.connection.ActiveTunnelReference;
import app.connection.PersistentConnectionReader;
import app.welralio.ui.AndroidInvoicePage;
import app.welralio.ui.Palette;
import app.welralio.ui.VpnMessages2;
import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;
import kotlin.collections.CollectionsKt;
import kotlin.collections.ArraysKt;

public final class VpnCallable implements Function0 {

    // Selects which of the bundled callbacks a() performs.
    public final int kind;
    /**
     * Holds the service for kind 0 and the dialog for every other kind.
     */
    public final Object owner;
    /**
     * Holds the resume owner for kind 0, the activation flag for kind 1, and the status text view
     * otherwise.
     */
    public final Object state;
    /**
     * Holds the stored version as a Long for kind 0, the page load result for kind 1, and the
     * failure for the other kinds.
     */
    public final Object value;
    public final Serializable data;
    public final Object view;
    public final Object activity;
    public final Object secondView;

    public VpnCallable(Object owner, Object state, Object value, Serializable data, Object view, Object activity, Object secondView, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.state = state;
        this.value = value;
        this.data = data;
        this.view = view;
        this.activity = activity;
        this.secondView = secondView;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;

        switch (this.kind) {
            case 0:
                {
                    final VpnIntents intents = WelraLioVpnService.Companion;
                    final WelraLioVpnService service = (WelraLioVpnService) this.owner;
                    Context context = service.getApplicationContext();
                    final ActiveConnectionResumeOwner owner = (ActiveConnectionResumeOwner) this.state;
                    ActiveTunnelReference ref = PersistentConnectionReader.activeTunnelReference(context, owner.tenantId);
                    Integer perAccountVersion = ref != null ? Integer.valueOf(ref.entitlementVersion) : null;
                    Integer[] sources = new Integer[2];
                    sources[0] = perAccountVersion;
                    Context context2 = service.getApplicationContext();
                    sources[1] = PersistentConnectionReader.entitlementVersion(context2, owner.tenantId);
                    // Gathers the tenant's versions from the active tunnel reference and from
                    // stored entitlement data, drops nulls and keeps the larger. For example, 3
                    // and 5 give 5, 3 and null give 3, and two nulls give null.
                    Integer activeVersion = (Integer) CollectionsKt.maxOrNull(ArraysKt.filterNotNullTo(sources, new ArrayList<>()));
                    Long refVersion = activeVersion != null ? Long.valueOf(activeVersion.intValue()) : null;

                    boolean restored = false;
                    Long ref2 = (Long) this.value;
                    // Restore only when the stored version is not older than the known one.
                    if (ref2 != null) {
                        // With a reference version of 5, a stored version of 4 is rejected, while
                        // 5 or 6 go ahead. A negative stored version is rejected, and any
                        // non-negative one passes when no reference version is known.
                        long versionValue = ref2.longValue();
                        boolean isValid = true;
                        if (versionValue < 0) {
                            isValid = false;
                        } else if (refVersion != null) {
                            if (versionValue < refVersion.longValue()) {
                                isValid = false;
                            }
                        }
                        if (isValid) {
                            // This is the only place a restore is attempted. A null or rejected
                            // stored version returns false without calling the service.
                            restored = WelraLioVpnService.tryRestore(service, (String) this.data, (String) this.view, (String) this.activity, (Integer) this.secondView, 48);
                        }
                    }
                    return restored;
                }
            case 1:
                {
                    final AtomicLong requestId = WelraLioMainActivity.nextRequestId;
                    final AlertDialog dialog = (AlertDialog) this.owner;
                    // A dialog that was dismissed while the page was loading is left untouched.
                    if (!dialog.isShowing()) {
                        return unit;
                    }
                    Ref.BooleanRef activation = (Ref.BooleanRef) this.state;
                    // The flag is reset whether the load succeeded or failed.
                    activation.element = false;
                    Object result = this.value;
                    Ref.ObjectRef pageRef = (Ref.ObjectRef) this.data;
                    // The value is either the loaded page or a Result.Failure. On failure, pageRef
                    // keeps the page already shown, which matches what the message tells the user.
                    if (!(result instanceof Result.Failure)) {
                        pageRef.element = (AndroidInvoicePage) result;
                    }
                    String message = null;
                    if (result instanceof Result.Failure) {
                        message = VpnMessages2.localize(
                            "The next page didn't load. You're still on the current page. Try again.",
                            "Следующая страница не загрузилась. Вы остались на текущей. Попробуйте ещё раз."
                        );
                    }
                    LinearLayout content = (LinearLayout) this.view;
                    WelraLioMainActivity activity = (WelraLioMainActivity) this.activity;
                    ScrollView scrollView = (ScrollView) this.secondView;
                    WelraLioMainActivity.updateForm(content, activity, activation, pageRef, scrollView, dialog, message);
                    return unit;
                }
            default:
                {
                    final AtomicLong requestId2 = WelraLioMainActivity.nextRequestId;
                    final AlertDialog dialog2 = (AlertDialog) this.owner;
                    if (!dialog2.isShowing()) {
                        return unit;
                    }
                    final Button primaryButton = (Button) this.view;
                    final Button secondaryButton = (Button) this.activity;
                    List buttonList = (List) this.secondView;
                    WelraLioMainActivity.setButtonsEnabled(primaryButton, secondaryButton, buttonList, dialog2, false);
                    final TextView statusView = (TextView) this.state;
                    statusView.setTextColor(Palette.errorText());
                    Exception error = (Exception) this.value;
                    String errorMessage;
                    // A 401 from the API gets a fixed sign-out-and-back-in message. Every other
                    // failure, including exceptions that are not ApiException, shows the text held
                    // in data.
                    if (error instanceof ApiException && ((ApiException) error).statusCode == 401) {
                        errorMessage = VpnMessages2.localize(
                            "Sign out and sign back in before changing your sign-in methods.",
                            "Для изменения способов входа сначала выйдите из аккаунта и войдите снова."
                        );
                    } else {
                        errorMessage = (String) this.data;
                    }
                    statusView.setText(errorMessage);
                    statusView.setVisibility(View.VISIBLE);
                    return unit;
                }
        }
    }
}
