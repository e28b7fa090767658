/*
 * Dispatches one Function1 callback to one of fourteen behaviours, chosen by the kind set at
 * construction, plus a default branch. Most branches cast the bound receiver held by
 * FunctionReferenceImpl to the type they expect and forward the argument to it. The branches cover
 * a signing-keys request, set membership, device-link code scanning, executor posting, traffic
 * metering, handler and continuation cancellation, activity actions, byte and device-count
 * formatting, session refresh and an email availability check. A kind paired with the wrong
 * receiver or argument fails with ClassCastException at the first cast, not at construction.
 */
package app.android.control;

import app.access.MappingFunction;
import app.api.ApiClient;
import app.api.CustomProfileApi;
import app.api.TaskRunner;
import app.devicelink.ActionFunction;
import app.devicelink.CameraController;
import app.devicelink.DeviceLinkController;
import app.devicelink.State;
import app.devicelink.ScanState;
import app.welralio.android.WelraLioMainActivity;
import app.soldafen.QualityRun;
import app.tunnel.vpn.Dispatcher;
import app.welralio.ui.Appearance;
import app.welralio.ui.ActivityAccess;
import app.welralio.ui.AuthSessionCallback;
import app.welralio.ui.Command;
import app.welralio.ui.LocalizedStrings;
import app.welralio.ui.MainActivityAction4;
import app.welralio.ui.PendingPromotionTask;
import app.welralio.ui.RegistrationState;
import app.welralio.ui.SessionState;
import app.welralio.ui.VpnMessages2;
import kotlin.Unit;

import java.util.Set;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlinx.coroutines.CancellableContinuation;
import kotlin.collections.ArraysKt;

public final class ActionAdapter extends FunctionReferenceImpl implements Function1 {
  /**
   * Values outside 0 to 13 fall to the default branch, which behaves exactly like kind 8.
   */
  public final int kind;

  public ActionAdapter(int arity, Object receiver, Class<?> type, String name, String signature, int flags, int kind) {
    super(arity, receiver, type, name, signature, flags);
    this.kind = kind;
  }

  @Override
  public final Object invoke(Object input) {
    switch (kind) {
      case 0: {
        CorrelationContext corr = (CorrelationContext) input;
        Intrinsics.checkNotNullParameter(corr, "p0");
        CustomProfileApi api = (CustomProfileApi) this.receiver;
        // Sends a GET for the signing-keys path under the API's base URL on its HTTP client,
        // tagged with the given correlation context, and returns the call's result as is.
        return ApiClient.requestWithDefaults(api.http, "GET", api.baseUrl, "/v1/rules/signing-keys", null, corr, null, null, 456);
      }
      case 1: {
        String p0 = (String) input;
        Intrinsics.checkNotNullParameter(p0, "p0");
        // Answers set membership as a boxed Boolean; the null check makes a null name throw
        // instead of answering false.
        return ((Set<String>) this.receiver).contains(p0);
      }
      case 2: {
        String value = (String) input;
        Intrinsics.checkNotNullParameter(value, "p0");
        DeviceLinkController ctrl = (DeviceLinkController) this.receiver;
        // Input is acted on only while the controller is in a ScanState; in any other phase it is
        // dropped and Unit returned.
        if (ctrl.state.state instanceof ScanState) {
          String scanned = EntitlementSupport.extractDeviceCode(value);
          if (scanned == null) {
            long now = android.os.SystemClock.elapsedRealtime();
            // The hash stands in for the text, so two different unrecognised strings with equal
            // hashes also count as a repeat. For example, the same string at 1000 ms and again at
            // 2500 ms is ignored the second time, but at 4000 ms (3000 ms later) it is handled
            // again.
            int signature = value.hashCode();
            // Ignore the same unrecognised code repeated within 3 seconds
            if ((signature != ctrl.pollDelay) || (now - ctrl.lastTimestamp >= 3_000L)) {
              ctrl.pollDelay = signature;
              ctrl.lastTimestamp = now;
              State phase = ctrl.state.state;
              ScanState scan = (phase instanceof ScanState) ? (ScanState) phase : null;
              // Read before refreshFromSource changes the state, so the invalid-code message is
              // announced only when the scan was not already flagged invalid, not on every further
              // bad read.
              boolean wasReady = (scan != null) && !scan.invalidScan;
              DeviceLinkController.refreshFromSource(ctrl, new MappingFunction(3));
              if (wasReady) {
                ctrl.host.announce(VpnMessages2.invalidCodeMessage());
              }
            }
          } else {
            CameraController scanner = ctrl.scanner;
            if (scanner != null) {
              // A recognised code bumps the scanner generation, clears its active request and
              // posts a task to its handler; a missing scanner or handler just skips that part.
              scanner.generation++;
              scanner.activeRequest = null;
              android.os.Handler h = scanner.handler;
              if (h != null) h.post(new TaskRunner(scanner, 3));
            }
            android.view.View sv = ctrl.scannerView;
            if (sv != null) sv.performHapticFeedback(1);
            // The extracted device code, not the raw scanned text, is what the state update
            // receives.
            DeviceLinkController.refreshFromSource(ctrl, new ActionFunction(0, scanned));
          }
        }
        return Unit.INSTANCE;
      }
      case 3: {
        Function0 value = (Function0) input;
        Intrinsics.checkNotNullParameter(value, "p0");
        ActivityAccess host = (ActivityAccess) this.receiver;
        Dispatcher.post(host.activity.executor, value);
        return Unit.INSTANCE;
      }
      case 4: {
        // Any Number is accepted and metered as a long count.
        long bytes = ((Number) input).longValue();
        ((QualityRun) this.receiver).meter(bytes);
        return Unit.INSTANCE;
      }
      case 5: {
        Runnable p0 = (Runnable) input;
        // Removing a runnable that is not queued on this handler has no effect.
        Intrinsics.checkNotNullParameter(p0, "p0");
        ((android.os.Handler) this.receiver).removeCallbacks(p0);
        return Unit.INSTANCE;
      }
      case 6: {
        // There is no null check here, so a null throwable goes straight to cancel on the bound
        // continuation.
        Throwable e = (Throwable) input;
        ((CancellableContinuation) this.receiver).cancel(e);
        return Unit.INSTANCE;
      }
      case 7: {
        Command cmd = (Command) input;
        Intrinsics.checkNotNullParameter(cmd, "p0");
        WelraLioMainActivity host = (WelraLioMainActivity) this.receiver;
        host.openExternalDestination(cmd);
        return Unit.INSTANCE;
      }
      case 8: {
        int count = ((Number) input).intValue();
        return VpnMessages2.formatDeviceCount(count);
      }
      case 9: {
        long bytes = ((Number) input).longValue();
        String s;
        // Picks the largest decimal unit the value reaches and truncates by integer division
        // before filling the {0} slot. For example, 2_750_000 is at least 1_000_000 but below
        // 1_000_000_000, so the megabyte template gets "2". Values under a million, including zero
        // and negatives, use the byte template with the exact number.
        if (bytes >= 1_000_000_000_000L) s = LocalizedStrings.getString("{0} ТБ", String.valueOf(bytes / 1_000_000_000_000L));
        else if (bytes >= 1_000_000_000L) s = LocalizedStrings.getString("{0} ГБ", String.valueOf(bytes / 1_000_000_000L));
        else if (bytes >= 1_000_000L) s = LocalizedStrings.getString("{0} МБ", String.valueOf(bytes / 1_000_000L));
        else s = LocalizedStrings.getString("{0} байт", String.valueOf(bytes));
        return s;
      }
      case 10: {
        AuthSession created = (AuthSession) input;
        Intrinsics.checkNotNullParameter(created, "p0");
        WelraLioMainActivity recv = (WelraLioMainActivity) this.receiver;
        // Returns whatever SessionRefresher yields for the new session, given three callbacks
        // bound to the activity.
        return SessionRefresher.refreshSession(created,
            new MainActivityAction4(recv, 21),
            new AuthSessionCallback(recv, 0),
            new AuthSessionCallback(recv, 1));
      }
      case 11: {
        Appearance value = (Appearance) input;
        Intrinsics.checkNotNullParameter(value, "p0");
        WelraLioMainActivity host = (WelraLioMainActivity) this.receiver;
        host.saveAppearance(value);
        return Unit.INSTANCE;
      }
      case 12: {
        String p0 = (String) input;
        Intrinsics.checkNotNullParameter(p0, "p0");
        WelraLioMainActivity host = (WelraLioMainActivity) this.receiver;
        host.setLanguage(p0);
        return Unit.INSTANCE;
      }
      case 13: {
        String p0 = (String) input;
        Intrinsics.checkNotNullParameter(p0, "p0");
        WelraLioMainActivity host = (WelraLioMainActivity) this.receiver;
        // Only the trimmed lowercase form is validated and compared, while the raw input is what
        // gets stored on the session state.
        String email = WelraLioMainActivity.toTrimmedLowercase(p0);
        SessionState s = host.state;
        s.countryCode = p0;
        boolean emailValid = WelraLioMainActivity.isEmailValid(email);
        String checkedEmail = s.sessionToken;
        RegistrationState availability = s.connectionStatus;
        String currentProfileId = host.currentProfileId;
        long lastEventMs = host.lastEventMs;
        long lastCheckTime = host.lastCheckTime;
        // These checks throw if the state holds a null sessionToken or connectionStatus, even when
        // the email is invalid.
        Intrinsics.checkNotNullParameter(checkedEmail, "checkedEmail");
        Intrinsics.checkNotNullParameter(availability, "availability");
        if (emailValid) {
          // Holds only when the normalised email equals sessionToken and the last result was
          // AVAILABLE or ALREADY_REGISTERED; CHECKING or any other status forces a new check.
          boolean alreadyChecked = email.equals(checkedEmail)
              && ArraysKt.toSet(new RegistrationState[]{RegistrationState.AVAILABLE, RegistrationState.ALREADY_REGISTERED}).contains(availability);
          // Either skip condition on its own is enough to stop a new check.
          boolean ignoreCurrentCacheHit = Intrinsics.areEqual(currentProfileId, email) && lastEventMs == lastCheckTime;
          if (!alreadyChecked && !ignoreCurrentCacheHit) {
            PendingPromotionTask pending = host.appState2;
            // The pending task is unqueued before the field is cleared, so it cannot fire after
            // the new check starts.
            if (pending != null) host.mainHandler.removeCallbacks(pending);
            host.appState2 = null;
            s.connectionStatus = RegistrationState.CHECKING;
            s.setSelectedRegion(LocalizedStrings.getString("Проверяем, свободна ли почта…"));
            host.refreshStatusText();
            // Status becomes CHECKING and the text is refreshed before the lookup starts, so the
            // UI shows the check in progress.
            host.loadCountryServers(host.lastCheckTime, email);
          }
        }
        return Unit.INSTANCE;
      }
      default: {
        int count = ((Number) input).intValue();
        return VpnMessages2.formatDeviceCount(count);
      }
    }
  }
}
