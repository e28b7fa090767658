/*
 * Packs several unrelated callback bodies into one Function1. The constructor records a kind
 * number and up to four captured objects, and invoke casts rawValue and those fields to whatever
 * that kind expects. The kinds cover a purchase-restore check, building a route record, launching
 * a credential sign-in screen, toggling an app selection, filling settings and invoice cards,
 * dispatching a device menu choice, a guarded dialog callback and, for any other kind, matching a
 * paid access segment. The fields are final, so an instance always runs the same body. A mismatch
 * between kind and captured types surfaces as a ClassCastException from invoke.
 */
package app.access;

import android.os.Handler;
import android.os.Looper;

import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;
import androidx.credentials.playservices.controllers.identityauth.HiddenActivity;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/**
 * Lambda bodies shared in one class; {@link #kind} selects which body {@link #invoke} runs.
 */
public final class ActionTask implements Function1 {
    /**
     * Chooses the body run by invoke. Values 0 to 7 have their own case, and any other value falls
     * to the segment-matching default.
     */
    public final int kind;
    /**
     * The meaning of state, payload, host and callback depends on kind. Each case casts them to
     * the types it needs, so the constructor must pair them correctly.
     */
    public final Object state;
    public final Object payload;
    public final Object host;
    public final Object callback;


    /**
     * Fixes kind to 6: the dialog callback that forwards an action id only while the account that
     * opened the dialog is still current.
     */
    public ActionTask(Ref.ObjectRef state, app.welralio.ui.AccountOperationToken payload, app.welralio.android.WelraLioMainActivity host, Function1 callback) { kind = 6; this.state = state; this.payload = payload; this.host = host; this.callback = callback; }
    /**
     * Fixes kind to 3, but the arguments are not stored in parameter order: the activity goes to
     * payload, the label to host, the ref to state and the frame to callback, matching the casts
     * in case 3.
     */
    public ActionTask(app.welralio.android.WelraLioMainActivity activity, android.widget.TextView view, Ref.ObjectRef state, android.widget.FrameLayout frame) { kind = 3; this.payload = activity; this.host = view; this.state = state; this.callback = frame; }
    /**
     * General form for the other kinds. The argument order here differs from the field order, so
     * callers must pass values in this signature's order.
     */
    public ActionTask(Object payload, Object host, Object callback, Object state, int kind) { this.kind = kind; this.payload = payload; this.host = host; this.callback = callback; this.state = state; }

    @Override
    public final Object invoke(Object rawValue) {
        // Each kind returns Unit except case 1, which returns the built record, and the default,
        // which returns a Boolean.
        try {
            switch (kind) {
                // rawValue is a Boolean saying whether purchases could be queried. Nothing happens
                // unless the callback is still pending and the manager accepts the captured
                // account.
                case 0: {
                    boolean hasPurchases = ((Boolean) rawValue).booleanValue();
                    app.access.DeadlineCallback callback = (app.access.DeadlineCallback) payload;
                    if (callback.pending) {
                        app.access.PurchaseManager channelHost = (app.access.PurchaseManager) host;
                        if (channelHost.matchesAccount(this.callback)) {
                            // Without purchases, the localized message goes into the shared
                            // ObjectRef for the caller to read, and the callback is completed with
                            // null.
                            if (!hasPurchases) {
                                app.welralio.ui.VpnMessages2 messages = app.welralio.ui.VpnMessages2.instance;
                                String message = app.welralio.ui.VpnMessages2.localize("Google Play is unavailable. Try restoring your subscription later.", "Google Play недоступен. Повторите восстановление позже.");
                                ((Ref.ObjectRef) state).element = message;
                                callback.deliver(null);
                            } else {
                                // The query result flows into this ContextComponentFactory, which
                                // is built with kind 0 over the manager and callback.
                                app.access.ContextComponentFactory resultAction = new app.access.ContextComponentFactory(0, channelHost, callback);
                                J0.b_2 client = channelHost.billingClient;
                                client.getClass();
                                J0.h_2 callbackHandler = new J0.h_2(client, resultAction);
                                H1.l_2 resultHandler = new H1.l_2(7, client, resultAction);
                                // Callbacks are posted to the current thread's looper when it has
                                // one. A thread without a looper uses the client's own handler
                                // field.
                                Handler handler = Looper.myLooper() == null ? client.e : new Handler(Looper.myLooper());
                                // A null return means the request was not started. The error
                                // result is then logged and delivered straight to resultAction, so
                                // the callback is still completed.
                                if (J0.b_2.c(callbackHandler, resultHandler, handler, client.b()) == null) {
                                    J0.e_2 errorResult = client.e();
                                    client.k(25, 9, errorResult);
                                    com.google.android.gms.internal.play_billing.p_2 billingResult = com.google.android.gms.internal.play_billing.s_2.f;
                                    resultAction.h(errorResult, com.google.android.gms.internal.play_billing.w_2.i);
                                }
                            }
                        }
                    }
                    return kotlin.Unit.INSTANCE;
                }
                // Sets the captured BooleanRef to true so the caller can see the response arrived.
                // It then builds the record from the Pair's first and second strings, the
                // allowed-app plan and the JSON object held in state.
                case 1: {
                    org.json.JSONObject response = (org.json.JSONObject) rawValue;
                    ((Ref.BooleanRef) payload).element = true;
                    kotlin.text.Regex zoneNamePattern = app.connection.RouteSpec.dottedNamePattern;
                    kotlin.Pair name = (kotlin.Pair) host;
                    return app.connection.RouteSpec.buildRecord((String) name.getFirst(), (String) name.getSecond(), (app.vpn.VpnAllowedApplicationPlan) callback, (org.json.JSONObject) state);
                }
                // rawValue carries the pending intent for the sign-in flow. The launch is skipped
                // when the check on the cancellation signal returns true.
                case 2: {
                    t1.m_2 pendingRequest = (t1.m_2) rawValue;
                    CredentialProviderPlayServicesImpl.Companion.getClass();
                    android.os.CancellationSignal signal = (android.os.CancellationSignal) payload;
                    if (!H.i_2.a(signal)) {
                        M.a_2 flowController = (M.a_2) host;
                        android.content.Context context = flowController.d;
                        // The intent opens HiddenActivity with the flow's extras plus the pending
                        // intent under "EXTRA_FLOW_PENDING_INTENT".
                        android.content.Intent intent = new android.content.Intent(context, (Class<?>) HiddenActivity.class);
                        I.a_2.a(flowController.h, intent, "BEGIN_SIGN_IN");
                        intent.putExtra("EXTRA_FLOW_PENDING_INTENT", pendingRequest.e);
                        try {
                            flowController.d.startActivity(intent);
                        } catch (Exception startException) {
                            CredentialProviderPlayServicesImpl.Companion.getClass();
                            if (!H.i_2.a(signal)) {
                                androidx.credentials.CredentialManagerCallback credentialCallback = (androidx.credentials.CredentialManagerCallback) state;
                                java.util.concurrent.Executor executor = (java.util.concurrent.Executor) callback;
                                H.b_2 failureRunnable = new H.b_2(credentialCallback, 8);
                                executor.execute(failureRunnable);
                            }
                        }
                    }
                    return kotlin.Unit.INSTANCE;
                }
                // rawValue is a package name that is toggled in the selected set. add returns
                // false when the name is already present, and it is then removed. For example,
                // selecting "a" twice leaves the set without "a".
                case 3: {
                    String packageName = (String) rawValue;
                    java.util.concurrent.atomic.AtomicLong atomicLong = app.welralio.android.WelraLioMainActivity.nextRequestId;
                    Intrinsics.checkNotNullParameter(packageName, "packageName");
                    app.welralio.android.WelraLioMainActivity mainActivity = (app.welralio.android.WelraLioMainActivity) payload;
                    app.welralio.ui.SessionState sessionState = mainActivity.state;
                    // Recorded before activationCode is cleared below, since the branch further
                    // down depends on the value it had before this change.
                    int accessKey = sessionState.activationCode != null ? 1 : 0;
                    if (!sessionState.selectedAppIds.add(packageName)) {
                        sessionState.selectedAppIds.remove(packageName);
                    }
                    sessionState.getClass();
                    // Any toggle switches the session to the "custom_apps" selection and drops the
                    // activation code.
                    sessionState.publicKey = "custom_apps";
                    sessionState.activationCode = null;
                    // If a code had been active, the whole screen is redrawn. Otherwise only the
                    // done button is updated with the captured label, request ref and container.
                    if (accessKey != 0) {
                        mainActivity.refreshScreen();
                    } else {
                        android.widget.TextView doneLabel = (android.widget.TextView) host;
                        Ref.ObjectRef request = (Ref.ObjectRef) state;
                        android.widget.FrameLayout container = (android.widget.FrameLayout) callback;
                        app.welralio.android.WelraLioMainActivity.updateDoneButton(doneLabel, mainActivity, request, container, true);
                    }
                    return kotlin.Unit.INSTANCE;
                }
                // Fills a settings card: a rounded background with a 14dp radius and 22dp padding
                // on every side, then a 48dp badge, a 20sp title and a 14.8sp subtitle.
                case 4: {
                    android.widget.LinearLayout settingsCard = (android.widget.LinearLayout) rawValue;
                    java.util.concurrent.atomic.AtomicLong atomicLong = app.welralio.android.WelraLioMainActivity.nextRequestId;
                    Intrinsics.checkNotNullParameter(settingsCard, "$this$settingsCard");
                    int cardSurface = app.welralio.ui.Palette.surfaceVariantText();
                    app.welralio.android.WelraLioMainActivity developerContext = (app.welralio.android.WelraLioMainActivity) payload;
                    settingsCard.setBackground(developerContext.buildRoundedBackground(cardSurface, developerContext.dpToPx(14), 0, 0));
                    settingsCard.setPadding(developerContext.dpToPx(22), developerContext.dpToPx(22), developerContext.dpToPx(22), developerContext.dpToPx(22));
                    android.widget.FrameLayout badge = new android.widget.FrameLayout(developerContext);
                    // The badge tint mixes the primary colour into the surface colour at a 0.14
                    // weight, and its corners use a 19dp radius.
                    int highlightColor = app.welralio.ui.ResponseParsers.blendColors(app.welralio.ui.Palette.primaryText(), app.welralio.ui.Palette.surfaceVariantText(), 0.14f);
                    badge.setBackground(app.welralio.android.WelraLioMainActivity.roundedBackground(developerContext, highlightColor, developerContext.dpToPx(19), 12));
                    int accentColor = app.welralio.ui.Palette.tertiaryContainerText();
                    String rawIcon = (String) state;
                    ui.IconView iconView = new ui.IconView(developerContext, developerContext, rawIcon, accentColor, false);
                    // Gravity value 17 is CENTER, so the 24dp icon sits in the middle of the 48dp
                    // badge.
                    android.widget.FrameLayout.LayoutParams iconLayout = new android.widget.FrameLayout.LayoutParams(developerContext.dpToPx(24), developerContext.dpToPx(24), 17);
                    badge.addView(iconView, iconLayout);
                    android.widget.LinearLayout.LayoutParams badgeLayout = new android.widget.LinearLayout.LayoutParams(developerContext.dpToPx(48), developerContext.dpToPx(48));
                    settingsCard.addView(badge, badgeLayout);
                    int primaryTextColor = app.welralio.ui.Palette.backgroundText();
                    android.widget.TextView label = developerContext.createLabel((String) host, 20.0f, primaryTextColor);
                    android.graphics.Typeface regularTypeface = developerContext.getRegularTypeface();
                    label.setTypeface(regularTypeface);
                    android.widget.LinearLayout.LayoutParams titleLayout = new android.widget.LinearLayout.LayoutParams(-1, -2);
                    titleLayout.topMargin = developerContext.dpToPx(19);
                    settingsCard.addView(label, titleLayout);
                    int subtitleColor = app.welralio.ui.Palette.subtleText();
                    android.widget.TextView subtitle = developerContext.createLabel((String) callback, 14.8f, subtitleColor);
                    // The subtitle spans the full width with wrapped height and a 1.2 line-spacing
                    // multiplier, and sits 7dp below the title.
                    android.widget.LinearLayout.LayoutParams subtitleLayout = app.welralio.ui.LayoutHelper.lineSpacedParams(subtitle, 0.0f, 1.2f, -1, -2);
                    subtitleLayout.topMargin = developerContext.dpToPx(7);
                    settingsCard.addView(subtitle, subtitleLayout);
                    return kotlin.Unit.INSTANCE;
                }
                // rawValue indexes the captured menu labels. The chosen label is compared with the
                // localized texts to decide the action, so these strings must match the ones used
                // to build the menu.
                case 5: {
                    int actionIndex = ((Integer) rawValue).intValue();
                    java.util.concurrent.atomic.AtomicLong atomicLong = app.welralio.android.WelraLioMainActivity.nextRequestId;
                    String actionName = ((String[]) payload)[actionIndex];
                    app.welralio.ui.VpnMessages2 messages = app.welralio.ui.VpnMessages2.instance;
                    boolean isRenameAction = Intrinsics.areEqual(actionName, app.welralio.ui.VpnMessages2.renameDevice());
                    app.welralio.ui.RegisteredDeviceRecord device = (app.welralio.ui.RegisteredDeviceRecord) callback;
                    app.welralio.android.WelraLioMainActivity localizedAction = (app.welralio.android.WelraLioMainActivity) host;
                    if (isRenameAction) {
                        localizedAction.showRenameDialog(device);
                    } else {
                        boolean isDisconnectAction = Intrinsics.areEqual(actionName, app.welralio.ui.VpnMessages2.localize("Disconnect device", "Отключить устройство"));
                        app.devicelink.DeviceLinkSession session = (app.devicelink.DeviceLinkSession) state;
                        // "Disconnect device" asks for confirmation first, passing a
                        // BackgroundTask of kind 19 with the activity and session. Any other label
                        // disconnects the device by name right away, without a dialog.
                        if (isDisconnectAction) {
                            localizedAction.confirmDeviceDisconnect(device, new app.access.BackgroundTask(19, localizedAction, session));
                        } else {
                            localizedAction.deviceLinker().disconnect(session, device.name);
                        }
                    }
                    return kotlin.Unit.INSTANCE;
                }
                case 6: {
                    Integer actionId = (Integer) rawValue;
                    actionId.intValue();
                    java.util.concurrent.atomic.AtomicLong atomicLong = app.welralio.android.WelraLioMainActivity.nextRequestId;
                    // The dialog ref must be filled before a choice is made. A null element throws
                    // an uninitialized-property exception instead of dismissing.
                    Object dialogReference = ((Ref.ObjectRef) state).element;
                    if (dialogReference == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("dialog");
                        throw null;
                    }
                    ((android.app.AlertDialog) dialogReference).dismiss();
                    app.welralio.ui.AccountOperationToken requestedAccount = (app.welralio.ui.AccountOperationToken) payload;
                    app.welralio.ui.AccountOperationToken currentAccount = ((app.welralio.android.WelraLioMainActivity) host).currentAccount();
                    // The captured callback runs only if the account that opened the dialog still
                    // equals the current one. A choice made after an account switch just closes
                    // the dialog.
                    if (Intrinsics.areEqual(requestedAccount, currentAccount)) {
                        ((Function1) callback).invoke(actionId);
                    }
                    return kotlin.Unit.INSTANCE;
                }
                // Fills an invoice card from the JSON summary in host. getString and getLong throw
                // if "status" or "amount_due_minor" are missing.
                case 7: {
                    android.widget.LinearLayout resultCard = (android.widget.LinearLayout) rawValue;
                    java.util.concurrent.atomic.AtomicLong atomicLong = app.welralio.android.WelraLioMainActivity.nextRequestId;
                    Intrinsics.checkNotNullParameter(resultCard, "$this$settingsCard");
                    org.json.JSONObject invoiceSummary = (org.json.JSONObject) host;
                    String invoiceStatus = invoiceSummary.getString("status");
                    Intrinsics.checkNotNullExpressionValue(invoiceStatus, "getString(...)");
                    app.welralio.android.WelraLioMainActivity localizedStatus = (app.welralio.android.WelraLioMainActivity) payload;
                    localizedStatus.getClass();
                    String localizedInvoiceStatus = null;
                    // Each case constant is the String hashCode of the literal checked inside it.
                    // The equals call rejects other strings that share the hash, leaving the
                    // status null.
                    switch (invoiceStatus.hashCode()) {
                        case 3417674:
                            if (invoiceStatus.equals("open")) {
                                app.welralio.ui.VpnMessages2 messages = app.welralio.ui.VpnMessages2.instance;
                                localizedInvoiceStatus = app.welralio.ui.VpnMessages2.localize("Awaiting payment", "Ожидает оплаты");
                            }
                            break;
                        case 3433164:
                            if (invoiceStatus.equals("paid")) {
                                app.welralio.ui.VpnMessages2 messages = app.welralio.ui.VpnMessages2.instance;
                                localizedInvoiceStatus = app.welralio.ui.VpnMessages2.localize("Paid", "Оплачен");
                            }
                            break;
                        case 3625364:
                            if (invoiceStatus.equals("void")) {
                                app.welralio.ui.VpnMessages2 messages = app.welralio.ui.VpnMessages2.instance;
                                localizedInvoiceStatus = app.welralio.ui.VpnMessages2.localize("Canceled", "Отменён");
                            }
                            break;
                        default:
                            break;
                    }
                    // Unknown statuses are shown trimmed as-is, or as the "not available" text when blank or "null".
                    if (localizedInvoiceStatus == null) {
                        String rawStatus = invoiceStatus.toString();
                        if (rawStatus != null) {
                            String trimmedStatus = kotlin.text.StringsKt.trim(rawStatus).toString();
                            if (trimmedStatus != null && trimmedStatus.length() > 0 && !trimmedStatus.equalsIgnoreCase("null")) {
                                localizedInvoiceStatus = trimmedStatus;
                            }
                        }
                        if (localizedInvoiceStatus == null) {
                            app.welralio.ui.VpnMessages2 messages = app.welralio.ui.VpnMessages2.instance;
                            localizedInvoiceStatus = app.welralio.ui.VpnMessages2.notAvailable();
                        }
                    }
                    // The amount is read in minor units and formatted with the currency code
                    // captured in callback.
                    String formattedAmount = app.welralio.ui.TelegramUtils.formatPrice(invoiceSummary.getLong("amount_due_minor"), (String) callback);
                    resultCard.addView(localizedStatus.buildInfoRow(localizedInvoiceStatus, formattedAmount, "doc"));
                    String paymentResult = (String) state;
                    // A missing payment result becomes the empty string before it is turned into
                    // display text.
                    if (paymentResult == null) {
                        paymentResult = "";
                    }
                    String statusMessage = app.welralio.android.WelraLioMainActivity.resolveStatusText(paymentResult);
                    android.widget.TextView statusLabel = localizedStatus.createLabel(statusMessage, 13.0f, app.welralio.ui.Palette.subtleText());
                    statusLabel.setPadding(localizedStatus.dpToPx(16), 0, localizedStatus.dpToPx(16), localizedStatus.dpToPx(14));
                    resultCard.addView(statusLabel);
                    return kotlin.Unit.INSTANCE;
                }
                // Matches a paid segment for the plan id in payload. A null price id, period or
                // version threshold skips that check. For example, with a threshold of 3, a
                // timelineVersion of 4 matches, but 3 or null does not.
                default: {
                    app.access.AccessSegmentSnapshot snapshot = (app.access.AccessSegmentSnapshot) rawValue;
                    Intrinsics.checkNotNullParameter(snapshot, "segment");
                    boolean matches = Intrinsics.areEqual(snapshot.kind, "paid") && Intrinsics.areEqual(snapshot.planId, (String) payload);
                    if (matches) {
                        String priceId = (String) host;
                        if (priceId != null && !Intrinsics.areEqual(snapshot.planPriceId, priceId)) {
                            matches = false;
                        } else {
                            Integer periodMonths = (Integer) callback;
                            if (periodMonths != null && !Intrinsics.areEqual(snapshot.billingPeriodMonths, periodMonths)) {
                                matches = false;
                            } else {
                                Integer threshold = (Integer) state;
                                if (threshold != null) {
                                    Number timelineVersion = snapshot.timelineVersion;
                                    if (timelineVersion == null || timelineVersion.intValue() <= threshold.intValue()) {
                                        matches = false;
                                    }
                                }
                            }
                        }
                    }
                    return Boolean.valueOf(matches);
                }
            }
        } catch (Throwable thrown) {
            // Checked exceptions such as JSONException leave invoke unchanged, because
            // Function1.invoke declares none.
            throw rethrowUnchecked(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // Because of erasure, this cast is unchecked, so any Throwable is thrown as is. The method
        // never returns normally. The RuntimeException return type only lets callers write
        // "throw".
        throw (T) thrown;
    }
}
