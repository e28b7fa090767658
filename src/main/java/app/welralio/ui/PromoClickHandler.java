/*
 * Click listener for three actions, selected by kind: acknowledging that paid access ended,
 * choosing a plan from a group, and submitting a promo code from a dialog. handler, subject and
 * value are untyped and cast per kind, so each caller must pass the matching types. The promo path
 * writes the normalized code into the activity's SessionState and increments eventCounter.
 * PlanUpdateTask compares that counter to discard results for superseded codes.
 */
package app.welralio.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import app.access.OnboardingStore;
import app.android.control.HexDigest;
import kotlin.collections.EmptyList;
import kotlin.collections.CollectionsKt;
import app.welralio.android.WelraLioMainActivity;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public final class PromoClickHandler implements View.OnClickListener {
    // 0: paid access end acknowledged, 1: plan option selected, other: promo code entered
    public final int kind;
    /**
     * Kind 0 holds the activity, the previous paid subscription and an account id string. Kind 1
     * holds the option callback, the plan group and the selected id. Any other kind holds the
     * activity, the dialog and the EditText.
     */
    public final Object handler;
    public final Object subject;
    public final Object value;

    /**
     * Always builds kind 1. The selected id is stored in value and the group in subject.
     */
    public PromoClickHandler(Function1 onOptionSelected, String selectedId, PlanOptionGroup planOptionGroup) {
        this.kind = 1;
        this.handler = onOptionSelected;
        this.subject = planOptionGroup;
        this.value = selectedId;
    }

    /**
     * General constructor. The caller chooses kind and must pass value and subject of the types
     * onClick casts them to.
     */
    public PromoClickHandler(WelraLioMainActivity welraLioMainActivity, Object value, Object subject, int kind) {
        this.kind = kind;
        this.handler = welraLioMainActivity;
        this.value = value;
        this.subject = subject;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
                WelraLioMainActivity welraLioMainActivity = (WelraLioMainActivity) this.handler;
                OnboardingStore binding = welraLioMainActivity.getBinding();
                String subscriptionId = ((PreviousPaidSubscription) this.subject).subscriptionId;
                String accountId = (String) this.value;
                // The seen-marker key uses the first 16 hex characters (64 bits) of the
                // subscription id's SHA-256. Each ended subscription is thus marked once per
                // account, and the key holds a digest prefix instead of the raw id.
                binding.markSeen(accountId, "paid_ended_seen_".concat(StringsKt.take(HexDigest.sha256Hex(subscriptionId), 16)));
                welraLioMainActivity.refreshScreen();
                return;
            }
            case 1: {
                AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
                PlanOptionGroup planOptionGroup = (PlanOptionGroup) this.subject;
                String selectedId = (String) this.value;
                Intrinsics.checkNotNullParameter(selectedId, "selectedPlanPriceID");
                List list = planOptionGroup.options;
                Object obj = null;
                // Looks for the option whose optionId equals the selected id. If none matches, it
                // falls back to the group's first option, and CollectionsKt.first throws
                // NoSuchElementException on an empty list.
                Iterator iterator = list.iterator();
                while (iterator.hasNext()) {
                    Object next = iterator.next();
                    if (Intrinsics.areEqual(((PlanOption) next).optionId, selectedId)) {
                        obj = next;
                        break;
                    }
                }
                PlanOption planOption = (PlanOption) obj;
                if (planOption == null) {
                    planOption = (PlanOption) CollectionsKt.first(list);
                }
                ((Function1) this.handler).invoke(planOption.optionId);
                return;
            }
            default: {
                AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
                EditText editText = (EditText) this.value;
                String entered = editText.getText().toString();
                WelraLioMainActivity welraLioMainActivity = (WelraLioMainActivity) this.handler;
                // normalizePromoCode returns null for input it rejects. The field then shows a
                // localized format error and regains focus, and nothing else changes.
                String promoCode = WelraLioMainActivity.normalizePromoCode(entered);
                if (promoCode == null) {
                    LocalizedStrings localizedStrings = LocalizedStrings.instance;
                    editText.setError(LocalizedStrings.getString("Проверьте формат промокода и попробуйте снова."));
                    editText.requestFocus();
                } else {
                    editText.setError(null);
                    // Incrementing eventCounter invalidates any in-flight promo confirmation,
                    // because PlanUpdateTask accepts a result only if its captured id still equals
                    // the counter.
                    welraLioMainActivity.eventCounter.incrementAndGet();
                    SessionState sessionState = welraLioMainActivity.state;
                    // Stores the new code and clears the trial and connection fields before
                    // saving. PlanUpdateTask clears this same set once a code is confirmed.
                    sessionState.offerCode = promoCode;
                    sessionState.isTrial = false;
                    sessionState.ipAddress = null;
                    sessionState.serverHost = null;
                    sessionState.authToken = null;
                    sessionState.dnsServer = null;
                    sessionState.logFileName = null;
                    sessionState.versionCode = null;
                    sessionState.isConnected = false;
                    sessionState.isVerified = false;
                    welraLioMainActivity.savePendingState();
                    boolean signedIn = welraLioMainActivity.isSignedIn();
                    Dialog dialog = (AlertDialog) this.subject;
                    // If the user is signed in and the session's isDeleted flag is set, the dialog
                    // closes and access is refreshed, switching to PLAN first when elsewhere.
                    // Otherwise the code stays saved and only a notice is shown.
                    if (signedIn && sessionState.isDeleted) {
                        sessionState.servers = EmptyList.INSTANCE;
                        sessionState.tunnelMode = "";
                        welraLioMainActivity.promoDialogShowing = false;
                        dialog.dismiss();
                        Screen currentScreen = sessionState.screen;
                        Screen planScreen = Screen.PLAN;
                        if (currentScreen != planScreen) {
                            // Leaving the walkthrough this way marks the tour completed for the
                            // current account, when there is one, and sets walkthroughState to 1.
                            if (currentScreen == Screen.WALKTHROUGH) {
                                String accountId = welraLioMainActivity.currentAccountId();
                                if (accountId != null) {
                                    OnboardingStore binding = welraLioMainActivity.getBinding();
                                    binding.markSeen(accountId, "tour_completed");
                                }
                                welraLioMainActivity.walkthroughState = 1;
                            }
                            welraLioMainActivity.hasPaymentPending = false;
                            sessionState.networkName = null;
                            sessionState.screen = planScreen;
                            welraLioMainActivity.refreshScreen();
                        }
                        // Access is refreshed even when PLAN is already showing.
                        welraLioMainActivity.requestAccessRefresh();
                    } else {
                        VpnMessages2 vpnMessages2 = VpnMessages2.instance;
                        // The saved-code notice is stored in networkName before the dialog closes
                        // and the screen is redrawn.
                        sessionState.networkName = VpnMessages2.localize("Promo code saved. We'll check it after you sign in and verify your email.", "Промокод сохранён. Проверим его после входа и подтверждения почты.");
                        welraLioMainActivity.promoDialogShowing = false;
                        dialog.dismiss();
                        welraLioMainActivity.refreshScreen();
                    }
                }
                return;
            }
        }
    }
}
