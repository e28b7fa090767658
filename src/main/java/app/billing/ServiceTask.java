/*
 * Runs one job for the VPN service on its handler, chosen by kind. Kind 0 decides whether the
 * tunnel should be reconnected and then posts kind 1, which restarts it with reason
 * "task_removed". Kind 2 reapplies the current language to the notification channels and the
 * ongoing notification. Any other kind reacts to the selected applications becoming available.
 * Start and stop bookkeeping is read under service.lock; the other fields are read without it.
 */
package app.billing;

import android.service.notification.StatusBarNotification;

import app.welralio.android.vpn.WelraLioVpnService;

import app.welralio.ui.LocalizedStrings;
import kotlin.Triple;

public final class ServiceTask implements Runnable {
    public final int kind;
    public final WelraLioVpnService service;

    public ServiceTask(WelraLioVpnService service, int kind) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0 -> {
                WelraLioVpnService service = this.service;
                // The tunnel is wanted when a connection is desired or a tunnel is already active;
                // this is read outside the lock.
                boolean wanted = Boolean.TRUE.equals(service.desiredConnected) || service.hasActiveTunnel();
                boolean idle = false;
                synchronized (service.lock) {
                    boolean startBusy = service.pendingStart != null || service.startTask != null || service.startQueued;
                    boolean stopBusy = service.pendingStop != null || service.stopTask != null;
                    boolean stopping = service.stopping;
                    boolean reconnecting = service.reconnecting;
                    // A restart is scheduled only when it is wanted and no start, stop or
                    // reconnect is queued or running, so it never overlaps one in progress.
                    if (wanted && !startBusy && !stopBusy && !stopping && !reconnecting) {
                        idle = true;
                    }
                }
                if (idle) {
                    // The restart runs later on the handler as a separate kind 1 task, outside
                    // service.lock.
                    service.handler.post(new ServiceTask(service, 1));
                }
            }
            case 1 -> this.service.restartTunnel("task_removed", null);
            case 2 -> {
                WelraLioVpnService service = this.service;
                service.languageRefreshPending = false;
                service.refreshNotificationChannels();
                // In the triple, first is the title, second the text, and third a Boolean that
                // chooses the alert layout, which uses only the text.
                Triple content = service.lastNotificationContent;
                StatusBarNotification[] activeNotifications = service.notificationManager().getActiveNotifications();
                StatusBarNotification ongoing = null;
                for (StatusBarNotification notification : activeNotifications) {
                    // 0x40 marks a notification of a foreground service.
                    if (notification.getId() == 1001 && (notification.getNotification().flags & 0x40) != 0) {
                        ongoing = notification;
                        break;
                    }
                }
                // With no stored content or no foreground notification on screen, nothing is
                // posted, so a language change never creates a notification that is not already
                // showing.
                if (content != null && ongoing != null) {
                    LocalizedStrings strings = LocalizedStrings.INSTANCE;
                    String title = strings.resolve(content.getFirst());
                    String text = strings.resolve(content.getSecond());
                    service.notificationManager().notify(
                        ongoing.getId(),
                        ((Boolean) content.getThird()).booleanValue()
                            ? service.buildAlertNotification(text)
                            : service.buildNotification(title, text)
                    );
                }
            }
            default -> {
                WelraLioVpnService service = this.service;
                // While the selected applications are unavailable, the service keeps waiting; once
                // they are available, it restarts only if a connection is desired and no start,
                // stop or reconnect is under way.
                if (!service.selectedApplicationsAvailable()) {
                    WelraLioVpnService.waitForSelectedApplications(service);
                } else if (Boolean.TRUE.equals(service.desiredConnected)
                        && service.pendingStart == null
                        && !service.stopping
                        && !service.reconnecting) {
                    // Pending callbacks tagged with the selected-application token are dropped
                    // first, so earlier queued waits do not fire after this restart.
                    service.handler.removeCallbacksAndMessages(WelraLioVpnService.SELECTED_APPLICATION_TOKEN);
                    service.restartTunnel("selected_application_available", null);
                }
            }
        }
    }
}
