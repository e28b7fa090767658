/*
 * Kinds 1 and 2, and the failure handling of kind 0, check again under service.lock that the
 * generation they captured still matches the service's current one before changing service state.
 * This means a task queued for an older connection attempt has no effect. Kind 0 runs a connection
 * attempt and turns its failures into status reports and service shutdown. Kind 1 forwards a
 * network that became available. Kind 2 calls scheduleRestart for a pending generation.
 */
package app.billing;

import android.net.Network;
import android.util.Log;

import app.welralio.android.vpn.WelraLioVpnService;

import org.json.JSONObject;

import app.connection.InvalidStateException;
import app.welralio.ui.LocalizedStrings;
import kotlin.jvm.internal.Intrinsics;

/**
 * Runs one of three tasks on a captured service. The fields are reused with a different
 * meaning per kind, so each branch casts them back to the types its constructor stored.
 */
public final class VpnTask implements Runnable {

    // Selects which of the bundled tasks run() performs.
    public final int kind;
    public final Object target;
    public final Object payload;
    public final int generation;
    public final Object extra;

    /**
     * Use this constructor only for kinds 0 and 1. Any other kind does nothing when run.
     */
    public VpnTask(WelraLioVpnService s, int gen, Object cfg, Object persistence, int kind) {
        this.kind = kind;
        this.target = s;
        this.generation = gen;
        this.payload = cfg;
        this.extra = persistence;
    }

    public VpnTask(WelraLioVpnService s, int gen, org.json.JSONObject cfg, String reason) {
        this.kind = 2;
        this.target = s;
        this.generation = gen;
        this.extra = cfg;
        this.payload = reason;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                {
                    final WelraLioVpnService service = (WelraLioVpnService) this.target;
                    final int gen = this.generation;
                    final String tag = (String) this.payload;
                    Integer startId = (Integer) this.extra;
                    // The generation sits in sessionStore for the duration of connectWith and is
                    // removed in the finally block, even when the attempt throws.
                    service.sessionStore.set(gen);
                    try {
                        service.connectWith(gen, tag);
                    } catch (Throwable error) {
                        if (error instanceof ConnectionOwnerChangedException) {
                            synchronized (service.lock) {
                                // A failure from a superseded attempt is ignored, so it cannot
                                // stop a service that a newer attempt now owns.
                                if (gen == service.currentGeneration) {
                                    service.releaseGeneration(gen);
                                    WelraLioVpnService.notifyStatus(service, "disconnected", LocalizedStrings.getString("Подключение отменено: аккаунт изменился"), null, null, "android_connection_owner_changed", 12);
                                    service.stopForeground(1);
                                    if (startId != null) {
                                        // With a start id, stopSelf(int) stops the service only if
                                        // that id is still the most recent start request. Without
                                        // one, the service is stopped unconditionally.
                                        service.stopSelf(startId.intValue());
                                    } else {
                                        service.stopSelf();
                                    }
                                }
                            }
                        } else {
                          synchronized (service.lock) {
                           if (gen == service.currentGeneration) {
                            service.releaseGeneration(gen);
                            // This case only reports an error and does not stop the service,
                            // unlike the other failures handled below it.
                            if (error instanceof InvalidStateException) {
                                service.reportError("protected_state_unavailable", LocalizedStrings.getString("Android пока не даёт открыть защищённые данные. Пробуем восстановить подключение снова"), "android_persistent_state_temporarily_unavailable");
                            } else {
                                Log.e("WelraLioVpnService", "Persistent recovery bootstrap failed: " + error.getClass().getSimpleName());
                                WelraLioVpnService.notifyStatus(service, "failed", LocalizedStrings.getString("Не удалось восстановить VPN с сохранёнными настройками Android"), null, null, "android_persistent_bootstrap_failed", 12);
                                service.stopForeground(1);
                                service.stopSelf();
                            }
                           }
                          }
                        }
                    } finally {
                        service.sessionStore.remove();
                    }
                    return;
                }
            case 1:
                {
                    WelraLioVpnService service = (WelraLioVpnService) this.target;
                    int gen2 = this.generation;
                    Long ownerId = (Long) this.payload;
                    Network network = (Network) this.extra;
                    synchronized (service.lock) {
                        // The network is forwarded only when the same generation is active and has
                        // a config. The network's id from networkTracker must also still equal the
                        // id passed to the constructor.
                        if (gen2 == service.activeGeneration && service.activeConfig != null && Intrinsics.areEqual(ownerId, service.networkTracker.getNetworkId(network.getNetworkHandle()))) {
                            service.onNetworkAvailable(network);
                        }
                    }
                    return;
                }
            case 2:
                {
                    WelraLioVpnService service = (WelraLioVpnService) this.target;
                    int gen3 = this.generation;
                    org.json.JSONObject cfg = (org.json.JSONObject) this.extra;
                    String reason = (String) this.payload;
                    synchronized (service.lock) {
                        Integer v = service.pendingGeneration;
                        // The pending generation is cleared only when it, the task's generation
                        // and expectedGeneration all agree. A mismatch leaves it for the task that
                        // matches.
                        if (v != null && v.intValue() == gen3 && gen3 == service.expectedGeneration) {
                            service.pendingGeneration = null;
                            // activeConfig is compared by reference, so a replacement config
                            // object cancels the restart even if its JSON is identical. A pending
                            // dialog, a stop in progress, a config change or a held connect lock
                            // also suppresses it.
                            if (service.activeConfig == cfg && service.pendingDialog == null && !service.stopping && !service.configChanging && !service.connectLock.isHeld()) {
                                WelraLioVpnService.scheduleRestart(service, reason, false, 12);
                            }
                        }
                    }
                    return;
                }
        }
    }
}
