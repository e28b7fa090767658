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
            case 25: {
                // The payment methods dialog's choice (ActivityActions 18): a method's index opens
                // its actions (SettingsAction 10), the index past the list adds a method at the
                // payment provider.
                java.util.List methods = (java.util.List) this.first;
                app.welralio.android.WelraLioMainActivity activity = (app.welralio.android.WelraLioMainActivity) this.second;
                int index = ((Integer) argument).intValue();
                if (index >= methods.size()) {
                    activity.openExternalDestination(app.welralio.ui.Command.PAYMENT_SETUP);
                    return Unit.INSTANCE;
                }
                org.json.JSONObject method = (org.json.JSONObject) methods.get(index);
                java.util.ArrayList<String> options = new java.util.ArrayList<>();
                if (!method.optBoolean("is_default", false)) {
                    options.add(app.welralio.ui.VpnMessages2.localize("Make default", "Сделать основным"));
                }
                options.add(app.welralio.ui.VpnMessages2.localize("Remove", "Удалить"));
                activity.showActionDialog(app.welralio.android.WelraLioMainActivity.describePaymentMethod(method), options.toArray(new String[0]),
                        new SettingsAction(options, activity, method.optString("id"), 10));
                return Unit.INSTANCE;
            }
            case 5:
                // A device-link server call's result (ActionTask2 0): its reducer applies it to the
                // link state machine and returns the effects to run.
                return ((kotlin.jvm.functions.Function2) this.first).invoke(argument, this.second);
            case 1: {
                // The background client's refresh of an expired session (AccessStatusKt
                // restoreSession): SessionRefresher serialises it against this holder's stored
                // session, MultiArgTask 0 sends POST /v1/auth/refresh, and the refreshed tokens are
                // written over the stored session while it still is the one refreshed; the
                // client's check (acceptPersistedRefresh) then adopts the stored record.
                SessionHolder holder = (SessionHolder) this.first;
                kotlin.jvm.internal.Ref.ObjectRef apiRef = (kotlin.jvm.internal.Ref.ObjectRef) this.second;
                app.android.control.AuthSession expired = (app.android.control.AuthSession) argument;
                kotlin.jvm.functions.Function2<Object, Object, Object> commit = (current, refreshed) -> holder.client.update("auth_session",
                        new SessionJsonMapper((app.android.control.AuthSession) current, 1), new SessionJsonMapper((app.android.control.AuthSession) refreshed, 0));
                return app.android.control.SessionRefresher.refreshSession(expired, new TaskDispatcher(holder, 0), new MultiArgTask(apiRef.element, 0), commit);
            }
            case 7: {
                // A step the quality measurement reports through onPhase ("setup", "baseline",
                // ...): while the run is still current, the published snapshot shows that phase.
                app.soldafen.SoldaFenClient2 client = (app.soldafen.SoldaFenClient2) this.first;
                app.soldafen.SessionContext session = (app.soldafen.SessionContext) this.second;
                if (client.isCurrent(session)) {
                    app.soldafen.SessionState phase = app.soldafen.SessionState.valueOf(((String) argument).toUpperCase(java.util.Locale.ROOT));
                    client.updatePolicy(app.soldafen.SoldaFenSnapshot.copy(client.currentPolicy, phase, 32));
                }
                return Unit.INSTANCE;
            }
            case 8: {
                // Predicate of the resume record: true only for a record of this owner that still
                // resumes on this boot (PersistentConnectionReader.resumeSeed accepts it).
                app.connection.ActiveConnectionResumeOwner owner = (app.connection.ActiveConnectionResumeOwner) this.first;
                app.connection.ActiveConnectionRepository repository = (app.connection.ActiveConnectionRepository) this.second;
                org.json.JSONObject record = (org.json.JSONObject) argument;
                if (record == null) {
                    return Boolean.FALSE;
                }
                int bootCount = android.provider.Settings.Global.getInt(repository.context.getContentResolver(), "boot_count", -1);
                try {
                    return Boolean.valueOf(app.connection.PersistentConnectionReader.resumeSeed(record, owner.tenantId, owner.userId, bootCount, owner.authEpoch) != null);
                } catch (org.json.JSONException e) {
                    return Boolean.FALSE;
                }
            }
            case 4: {
                // The devices screen's "Sign-in from the phone" card: a row for each sign-in session
                // approved from this phone (its label and status); a session still open offers its
                // revocation.
                app.devicelink.DeviceLinkController controller = (app.devicelink.DeviceLinkController) this.second;
                android.widget.LinearLayout card = (android.widget.LinearLayout) argument;
                for (Object item : (java.util.List) this.first) {
                    app.devicelink.DeviceLinkSession session = (app.devicelink.DeviceLinkSession) item;
                    if (card.getChildCount() > 0) {
                        card.addView(controller.host.activity.createDividerLayout(), new android.widget.LinearLayout.LayoutParams(-1, -2));
                    }
                    String name = session.clientLabel != null ? session.clientLabel : app.welralio.android.WelraLioMainActivity.deviceTypeLabel(session.platform);
                    card.addView(app.welralio.android.WelraLioMainActivity.actionRow$default(controller.host.activity, name,
                            app.devicelink.DeviceLinkController.sessionStatusText(session), "phone", null, () -> {
                        if (app.devicelink.DeviceLinkSession.OPEN_STATES.contains(session.phase)) {
                            controller.confirmRevoke(session, name);
                        }
                        return Unit.INSTANCE;
                    }, 0), new android.widget.LinearLayout.LayoutParams(-1, -2));
                }
                return Unit.INSTANCE;
            }
            case 20: {
                // The devices screen's card: a row for each registered device (its name; its kind,
                // and for this phone's own registration "This device"); a tap offers rename and, for
                // another device, disconnect (SubscriptionTask 7).
                app.welralio.android.WelraLioMainActivity activity = (app.welralio.android.WelraLioMainActivity) this.first;
                android.widget.LinearLayout card = (android.widget.LinearLayout) argument;
                String own = activity.state.installation != null ? activity.state.installation.deviceID : null;
                for (app.welralio.ui.RegisteredDeviceRecord device : activity.state.registeredDevices) {
                    if (card.getChildCount() > 0) {
                        card.addView(activity.createDividerLayout(), new android.widget.LinearLayout.LayoutParams(-1, -2));
                    }
                    String type = app.welralio.android.WelraLioMainActivity.deviceTypeLabel(device.platform);
                    String details = device.id.equals(own) ? type + " \u00b7 " + app.welralio.ui.VpnMessages2.localize("This device", "Это устройство") : type;
                    card.addView(app.welralio.android.WelraLioMainActivity.actionRow$default(activity, device.name, details, "phone", null, () -> {
                        return new app.billing.SubscriptionTask(null, activity, device, device.id.equals(own), 7).invoke();
                    }, 0), new android.widget.LinearLayout.LayoutParams(-1, -2));
                }
                return Unit.INSTANCE;
            }
            case 17: {
                // The data usage screen's "This connection" card: what the server counted for the
                // current session (SessionLoadTask's record), as the billing period card's rows.
                app.welralio.android.WelraLioMainActivity activity = (app.welralio.android.WelraLioMainActivity) this.first;
                app.welralio.ui.SessionUsageRecord usage = (app.welralio.ui.SessionUsageRecord) this.second;
                android.widget.LinearLayout card = (android.widget.LinearLayout) argument;
                activity.addInfoRow(card, app.welralio.ui.VpnMessages2.t("Download", "Получение"), activity.formatBytes(usage.bytesDown));
                activity.addInfoRow(card, app.welralio.ui.VpnMessages2.t("Upload", "Отправка"), activity.formatBytes(usage.bytesUp));
                activity.addInfoRow(card, app.welralio.ui.VpnMessages2.t("Duration", "Длительность"),
                        app.welralio.android.WelraLioMainActivity.formatDuration(usage.durationSeconds));
                return Unit.INSTANCE;
            }
            case 10:
                // The VPN service's refresh of an expired session (AuthSessionFunction 1, the
                // reader's replaceAuth): the refreshed tokens written over the stored
                // "auth_session", as kind 1 writes them.
                return new SessionJsonMapper((app.android.control.AuthSession) this.second, 0).invoke(argument);
            case 28: {
                // A region tapped on the guide's sample map: it becomes the sample's pick, and the
                // guide is built again to show it. The real server choice is not touched.
                ((SettingsStore) this.first).selectedId = (String) argument;
                ((DispatchTask) this.second).invoke();
                return Unit.INSTANCE;
            }
            case 15: {
                // The Telegram bootstrap poll's request (BackgroundTask 0): a new lease for the
                // attempt and this installation (POST /v1/auth/telegram/bootstrap), naming the
                // lease that failed, if any.
                app.welralio.android.WelraLioMainActivity activity = (app.welralio.android.WelraLioMainActivity) this.first;
                app.welralio.ui.PendingTelegramBootstrap bootstrap = (app.welralio.ui.PendingTelegramBootstrap) this.second;
                return app.api.AuthApi.bootstrapTelegram(activity.dependencies().authApi, bootstrap.authorization.attemptToken, bootstrap.installationID, (String) argument);
            }
            case 26: {
                // The data categories dialog's card (devicelink.ActionTask2 22): a line for each
                // data class the service keeps, under its label (DataLabels), a divider between two.
                org.json.JSONArray classes = (org.json.JSONArray) this.first;
                app.welralio.android.WelraLioMainActivity activity = (app.welralio.android.WelraLioMainActivity) this.second;
                android.widget.LinearLayout card = (android.widget.LinearLayout) argument;
                for (int i = 0; i < classes.length(); i++) {
                    String name = classes.optString(i).trim();
                    if (name.isEmpty() || name.equalsIgnoreCase("null")) {
                        continue;
                    }
                    if (card.getChildCount() > 0) {
                        card.addView(activity.createDividerLayout(), new android.widget.LinearLayout.LayoutParams(-1, -2));
                    }
                    card.addView(activity.createTextView(app.welralio.ui.DataLabels.translate(name), 16.0f, app.welralio.ui.Palette.backgroundText()),
                            new android.widget.LinearLayout.LayoutParams(-1, -2));
                }
                return Unit.INSTANCE;
            }
            default:
                throw new IllegalStateException("SettingsContinuation kind " + this.kind + " has no body yet");
        }
    }
}
