/*
 * Runs one of several bound member calls, chosen by an integer, behind a single Function0. Some
 * cases only forward to a receiver method; others carry their own logic, such as a five-second
 * bounded gateway probe, a one-time migration of first-launch preferences to per-account keys, and
 * consuming reachability and pending-connect flags to decide between connecting and refreshing.
 * The receiver's type has to match the case, because each case casts it. Any Throwable, checked
 * ones included, passes out of invoke without being wrapped.
 */
package app.api;

import app.access.OnboardingStore;
import app.access.SessionHolder;

import app.android.control.CancellationFlag;

import app.billing.AndroidTunnelStateReader;
import app.billing.ServiceHealthTransport;
import app.billing.ServiceProbe;
import app.billing.TunnelTransport;

import app.devicelink.DeviceLinkController;
import app.devicelink.PermissionState;
import app.devicelink.ScanState;

import app.welralio.android.WelraLioMainActivity;

import app.welralio.ui.ActivityActionRunnable2;
import app.welralio.ui.LocalizedStrings;
import app.welralio.ui.SessionState;
import app.welralio.ui.TunnelState;
import app.welralio.ui.VpnMessages;

import app.soldafen.QualityRun;

import android.content.SharedPreferences;

import org.json.JSONObject;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

/**
 * Bound member reference; {@code kind} selects which member of the receiver is invoked.
 */
public final class DispatchTask extends FunctionReferenceImpl implements Function0 {
	/**
	 * Chooses the case in invoke. It is separate from the kind passed to the superclass, which
	 * receives the constructor's first argument.
	 */
	public final int kind;
	public DispatchTask(int kind, Object receiver, Class owner, String name, String signature, int flags, int kind2) {
		super(kind, receiver, owner, name, signature, flags);
		this.kind = kind2;
	}
	@Override public final Object invoke() {
		try {
			Object receiver = this.receiver;
			switch(kind) {
			case 0: { ((ExchangeDeadline)receiver).checkDeadline();
								return Unit.INSTANCE; }
			case 1: { 	return ((SessionHolder)receiver).getSession(); }
			case 2: { 	DeviceLinkController cthis = (DeviceLinkController)receiver;
												// The camera is marked unavailable only while
												// scanning and only if it was granted. After that,
												// later calls do nothing, so the notice and view
												// reset happen once.
												boolean isLinking = cthis.state.state instanceof ScanState;
												if(isLinking && cthis.cameraState == PermissionState.GRANTED) {
													cthis.cameraState = PermissionState.UNAVAILABLE;
													cthis.stopScanner();
													String text = VpnMessages.localize("The camera is unavailable right now. Enter the code by hand.","Камера сейчас недоступна. Введите код вручную.");
													cthis.host.announce(text);
													cthis.host.resetView(false);
												}
												return Unit.INSTANCE; }
			case 3: { ((QualityRun)receiver).check();
								return Unit.INSTANCE; }
			case 4: {
				AndroidTunnelStateReader cthis = (AndroidTunnelStateReader)receiver;
				// Returns null when no session is stored or when its environment is anything other
				// than "prod". Only a prod session reaches parseAuthSession.
				JSONObject object = cthis.store.readJson("auth_session");
				if(object == null) return null;
				if(!Intrinsics.areEqual(object.optString("environment"), "prod")) object = null;
				return object == null ? null : AndroidTunnelStateReader.parseAuthSession(object); }
			case 5: {
				TunnelTransport cthis = (TunnelTransport)receiver;
				ServiceHealthTransport cthis2 = cthis.gatewayProber;
				// The probe runs on the transport's executor so that the wait below can be
				// bounded.
				java.util.concurrent.Future future = cthis.probeExecutor.submit(new TaskRunner(cthis, 8));
				try {
					// The limit is 5000 ms. Both timeout and interruption stop the running sample
					// and cancel the future, so no probe keeps running after the caller has moved
					// on.
					future.get(5000L, java.util.concurrent.TimeUnit.MILLISECONDS);
				} catch (java.util.concurrent.TimeoutException e) {
					cthis2.cancelSample();
					future.cancel(true);
					throw new IllegalStateException("Gateway egress verification exceeded its budget", e);
				} catch (InterruptedException e) {
					cthis2.cancelSample();
					future.cancel(true);
					// The interrupt status is restored before rethrowing, so code further up the
					// stack can still see that the thread was interrupted.
					Thread.currentThread().interrupt();
					throw e;
				} catch (java.util.concurrent.ExecutionException e) {
					Throwable cause = e.getCause();
					// The task's own failure is surfaced instead of the ExecutionException
					// wrapper. The wrapper is thrown only if it has no cause.
					throw cause != null ? cause : e;
				}
				return Unit.INSTANCE; }
			case 6: { 	((ServiceProbe)receiver).throwIfCancelled();
								return Unit.INSTANCE; }
			case 7: { 	((ServiceProbe)receiver).throwIfCancelled();
								return Unit.INSTANCE; }
			case 8: { 	((ServiceProbe)receiver).throwIfCancelled();
								return Unit.INSTANCE; }
			case 9: { 		WelraLioMainActivity cthis = (WelraLioMainActivity)receiver;
								// Nothing happens unless startupPending is set. The flag is cleared
								// below, so this body runs once each time it is set.
								if(!cthis.startupPending) return Unit.INSTANCE;
								SharedPreferences preferences = cthis.getSharedPreferences("welralio_android",0);
								// The migration marker is written even when there is no account
								// reference. In that case the per-account keys are never created.
								if(!preferences.getBoolean("welralio.first_launch.account_migrated", false)) {
									SharedPreferences.Editor editor = preferences.edit();
									String accountRef = cthis.errorText;
									if(accountRef != null) {
										String accountKey = "welralio.first_launch.completed.account.".concat(accountRef);
										// A null here means "no per-account value yet". This
										// differs from a stored false, which is kept as it is.
										Boolean hasCompleted = preferences.contains(accountKey) ? preferences.getBoolean(accountKey, false) : null;
										boolean oldCompleted = preferences.getBoolean("welralio.first_launch.completed", false);
										OnboardingStore store = cthis.getBinding();
										String tutorialKey = OnboardingStore.accountKey(accountRef, "tutorial_completed");
										boolean onboarding = store.preferences.getBoolean(tutorialKey, false);
										// An existing per-account value wins. Otherwise the
										// tutorial flag or the legacy global flag is used. For
										// example, no per-account key, tutorial false and legacy
										// true gives true.
										boolean completedMigrated = hasCompleted == null ? onboarding || oldCompleted : hasCompleted;
										editor.putBoolean(accountKey, completedMigrated);
										String pageKey = "welralio.first_launch.page.account.".concat(accountRef);
										boolean hasPage = preferences.contains(pageKey);
										// The legacy page index, or 0 if there is none, is copied
										// only when the account has no page of its own, so a later
										// run never overwrites it.
										if(!hasPage) {
											int oldPage = preferences.getInt("welralio.first_launch.page", 0);
											editor.putInt(pageKey, oldPage);
										}
									}
									// commit writes synchronously, so the marker is on disk before
									// the screen advances.
									editor.putBoolean("welralio.first_launch.account_migrated", true).commit();
								}
								cthis.startupPending = false;
								// Any pending callback for the former runnable is removed before
								// the reference is dropped, so it cannot run after the screen has
								// advanced.
								ActivityActionRunnable2 runnable = cthis.vpnConfig;
								if(runnable != null) {
									cthis.mainHandler.removeCallbacks(runnable);
								}
								cthis.vpnConfig = null;
								cthis.advanceScreen();
								return Unit.INSTANCE; }
			case 10: {  	WelraLioMainActivity cthis = (WelraLioMainActivity)receiver;
								cthis.rescheduleExpiryCheck();
								return Unit.INSTANCE; }
			case 11: {  	WelraLioMainActivity cthis = (WelraLioMainActivity)receiver;
								return cthis.currentAccount(); }
			case 12: {  	WelraLioMainActivity cthis = (WelraLioMainActivity)receiver;
									boolean reachable = cthis.repository.reachable;
									CancellationFlag flag = cthis.analyticsTracker;
									// This is computed before the flags are consumed, so a
									// reachability signal still triggers a refresh even though
									// reachable is reset just below.
									boolean shouldCheck = reachable && !(flag.flag.get());
									boolean notIdle;
									// While the cancellation flag is set, the pending flags are
									// left as they are for a later call. For example, with
									// reachable and pendingConnect both true they stay true and no
									// connect is tried.
									if(flag.flag.get()) {
										notIdle = false;
									} else {
										// Consume both pending flags at once.
										cthis.repository.reachable = false;
										notIdle = cthis.repository.pendingConnect;
										cthis.repository.pendingConnect = false;
									}
									SessionState state = cthis.sessionState;
									// A successful auto-connect returns without refreshing.
									// Otherwise, a tunnel stuck in STARTING with no user and
									// connect not allowed is put back to DISCONNECTED.
									if(notIdle) if(cthis.canAutoConnect() && cthis.resumed && cthis.isAccountReady() && !state.isConnectAllowed && !cthis.hasActiveNotice()) { cthis.connect(); return Unit.INSTANCE; }
										else if(state.evidenceState == TunnelState.STARTING && !state.isConnectAllowed && state.userId == null) { state.evidenceState = TunnelState.DISCONNECTED; state.setDeviceLocale(LocalizedStrings.getString("Готово")); cthis.resetConnectingState(); }
									// A refresh happens when reachability was seen or when the
									// session is paused or dirty. Otherwise nothing more is done.
									if(shouldCheck || (state.isPaused || state.isDirty)) { cthis.refreshScreen(); return Unit.INSTANCE; }
									else return Unit.INSTANCE; }
			case 13: {  	WelraLioMainActivity cthis = (WelraLioMainActivity)receiver;
								cthis.refreshScreen();
								return Unit.INSTANCE; }
			case 14: {  	WelraLioMainActivity cthis = (WelraLioMainActivity)receiver;
								cthis.openAppSettings();
								return Unit.INSTANCE; }
			default: {  	WelraLioMainActivity cthis = (WelraLioMainActivity)receiver;
								cthis.markOnboardingDone();
								return Unit.INSTANCE; }
			}
		} catch(Throwable e) {
			// rethrow never returns normally. The throw only satisfies the compiler.
			throw rethrow(e);
		}
	}
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
		throw (T)e;
	}
}
