/*
 * A deferred job whose kind field picks one of three actions, each of which returns Unit. Kind 0
 * takes a device-list result into a DeviceLinkController. Kind 1 reacts to a refused connection on
 * the main activity. Any other kind validates the session and posts the connect flow. The
 * generation and token captured at creation let kinds 0 and 1 ignore results from requests that
 * have since been superseded. The second constructor fixes kind 1 and carries a Ref that holds an
 * entitlement snapshot.
 */
package app.devicelink;

import app.access.AccessState;
import app.access.AccessStatusKt;
import app.android.control.ConnectionEvent;
import app.android.control.EntitlementSnapshot;
import app.welralio.android.WelraLioMainActivity;
import app.welralio.ui.AccountOperationToken;
import app.welralio.ui.ActivityAccess;
import app.welralio.ui.ConnectFlow;
import app.welralio.ui.LocalizedStrings;
import app.welralio.ui.SessionState;
import app.welralio.ui.VpnMessages;
import util.AndroidUpdateUtils;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.collections.EmptyList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

public final class MainActivityTask implements Function0 {
   /**
    * The request number captured at creation. It is compared with the target's current counter to
    * detect stale work.
    */
   public final int generation;
   public final int kind;
   /**
    * Holds a device List for kind 0, a Ref to an EntitlementSnapshot for kind 1, or a Set for the
    * connect flow.
    */
   public final Object payload;
   public final Object target;
   public final AccountOperationToken connection;

   public MainActivityTask(Object target, AccountOperationToken connection, int generation, Collection payload, int kind) {
      this.kind = kind;
      this.target = target;
      this.connection = connection;
      this.generation = generation;
      this.payload = payload;
   }

   public MainActivityTask(AccountOperationToken connection, WelraLioMainActivity target, int generation, Ref.ObjectRef payload) {
      this.kind = 1;
      this.connection = connection;
      this.target = target;
      this.generation = generation;
      this.payload = payload;
   }

   // kind 0 applies a device list to the controller, 1 reports a refused connection, others run the connect flow
   @Override
   public final Object invoke() {
      int kind = this.kind;
      Exception failure = null;
      boolean expired = false;
      if (kind != 0) {
         if (kind != 1) {
            WelraLioMainActivity activity = (WelraLioMainActivity)this.target;
            AtomicLong requestIds = WelraLioMainActivity.nextRequestId;

            // Exceptions from session validation or account sync are caught and passed to
            // ConnectFlow instead of propagating. The flow is therefore posted to the main thread
            // whether these steps succeed or fail.
            try {
               activity.requireValidSession();
               activity.syncAccount();
            } catch (Exception error) {
               failure = error;
            }

            AccountOperationToken token = this.connection;
            activity.postOnMain(new ConnectFlow(activity, token, this.generation, failure, (Set)this.payload));
         } else {
            AccountOperationToken token = this.connection;
            WelraLioMainActivity activity = (WelraLioMainActivity)this.target;
            int generation = this.generation;
            Ref.ObjectRef snapshotRef = (Ref.ObjectRef)this.payload;
            AtomicLong requestIds = WelraLioMainActivity.nextRequestId;
            // A result is applied only while the token is still the current account and the
            // generation equals connectionAttempt. Stale results are dropped.
            if (Intrinsics.areEqual(token, activity.currentAccount()) && generation == activity.connectionAttempt) {
               activity.commitPendingChanges();
               activity.checkPersistentConnection();
               activity.reportConnectionEvent(ConnectionEvent.CONNECTION_FAILED);
               SessionState state = activity.state;
               state.isAutoUpdate = false;
               String reason = ((EntitlementSnapshot)snapshotRef.element).reasonCode;
               // Expiry counts if either the session's primaryTransport says so or the snapshot's
               // parsed reasonCode does.
               if (state.primaryTransport == AccessState.ACCESS_EXPIRED || AccessStatusKt.parseAccessBlockReason(reason) == AccessState.ACCESS_EXPIRED) {
                  expired = true;
               }

               // isHidden then chooses the subscription-ended message over the generic message for
               // a refused plan.
               state.isHidden = expired;
               state = activity.state;
               String message;
               if (state.isHidden) {
                  VpnMessages messages = VpnMessages.instance;
                  message = VpnMessages.localize(
                     "Your subscription has ended and the VPN isn't connected. Choose a plan to continue.",
                     "Подписка закончилась, VPN не подключён. Оформите тариф, чтобы продолжить."
                  );
               } else {
                  LocalizedStrings strings = LocalizedStrings.instance;
                  message = LocalizedStrings.getString(
                     "Тариф не разрешает новое подключение VPN. Откройте тарифы или напишите в поддержку."
                  );
               }

               state.setDeviceLocale(message);
               activity.markDisconnectedIfIdle();
               activity.refreshScreen();
            }
         }
      } else {
         AccountOperationToken token = this.connection;
         DeviceLinkController controller = (DeviceLinkController)this.target;
         Object payload = this.payload;
         // The pending request marker is cleared when it matches this token, even if the result is
         // then ignored as stale.
         if (Intrinsics.areEqual(controller.requestedSession, token)) {
            controller.requestedSession = null;
         }

         int generation = this.generation;
         // Only the newest request applies its list. With requestCounter at 5, a task created with
         // generation 4 stops here.
         if (generation == controller.requestCounter) {
            List devices = (List)payload;
            // A null result is treated as an empty device list.
            if (devices == null) {
               devices = EmptyList.INSTANCE;
            }

            boolean changed;
            // changed is false only when both the session and the list equal what was last
            // applied, and in that case the devices settings view is not reset.
            if (Intrinsics.areEqual(controller.lastSession, token) && devices.equals(controller.devices)) {
               changed = false;
            } else {
               changed = true;
            }

            controller.lastSession = token;
            controller.devices = devices;
            ActivityAccess host = controller.host;
            if (changed && host.isDevicesSettings()) {
               host.resetView(false);
            }

            // Any pending delayed refresh is cancelled before deciding whether to schedule a new
            // one.
            DeferredTask refresh = controller.timeoutRunnable;
            host.removeCallbacks(refresh);
            List current = controller.currentDevices();
            if (current != null && current.isEmpty()) {
               return Unit.INSTANCE;
            }

            Iterator iterator = current.iterator();

            // Looks for any session whose link status is REVOKED_CLEANUP_PENDING. If the iterator
            // runs out first, none was found and nothing is scheduled.
            do {
               if (!iterator.hasNext()) {
                  return Unit.INSTANCE;
               }
            } while (
               AndroidUpdateUtils.linkStatusOf((DeviceLinkSession)iterator.next()) != LinkStatus.REVOKED_CLEANUP_PENDING
            );

            // A repeat refresh is scheduled 5 seconds later only while fewer than three polls have
            // run, the controller is resumed and the devices settings screen is showing. pollCount
            // goes 0, 1, 2 and then stops polling at 3.
            if (controller.pollCount < 3 && controller.resumed && host.isDevicesSettings()) {
               ++controller.pollCount;
               host.activity.mainHandler.postDelayed(refresh, 5000L);
            }
         }
      }

      return Unit.INSTANCE;
   }
}
