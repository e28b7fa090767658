/*
 * Immutable UI state for re-authentication: the review being confirmed, the available methods, the
 * current auth stage, an optional error and an optional retry delay. review and stage are also
 * exposed under second names, and copy builds a changed instance that always keeps the source's
 * review.
 */
package app.devicelink;

import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;
import java.util.List;

public final class ReauthState implements DeviceLinkUiState {
    public final DeviceLinkReview review;
    public final List methods;
    public final AuthState stage;
    public final ReauthError error;
    public final Integer retryAfterSeconds;
    // The same values under the names the controller reads.
    public final DeviceLinkReview request;
    public final AuthState progress;

    public ReauthState(DeviceLinkReview review, List methods, AuthState stage, ReauthError error, int mask) {
        // Short form: retryAfterSeconds is always null, and bit 8 of mask also drops the error
        // argument.
        this(review, methods, stage, (mask & 8) != 0 ? null : error, (Integer) null);
    }

    public ReauthState(DeviceLinkReview review, List methods, AuthState stage, ReauthError error, Integer retryAfterSeconds) {
        // Only review is null-checked here; copy also requires methods and stage.
        Intrinsics.checkNotNullParameter(review, "review");
        this.review = review;
        this.methods = methods;
        this.stage = stage;
        this.error = error;
        this.retryAfterSeconds = retryAfterSeconds;
        this.request = review;
        this.progress = stage;
    }

    // Copies the state; bits in mask select which values are kept from the source
    public static ReauthState copy(ReauthState reauthState, List arrayList, AuthState stage, ReauthError error, Integer retryAfterSeconds, int mask) {
        // Bits 2, 4, 8 and 16 keep methods, stage, error and retryAfterSeconds from the source.
        // Example: mask 6 keeps methods and stage and takes error and the retry delay from the
        // arguments.
        List methods = arrayList;
        DeviceLinkReview review = reauthState.review;
        if ((mask & 2) != 0) methods = reauthState.methods;
        if ((mask & 4) != 0) stage = reauthState.stage;
        if ((mask & 8) != 0) error = reauthState.error;
        if ((mask & 16) != 0) retryAfterSeconds = reauthState.retryAfterSeconds;
        reauthState.getClass();
        // The checks run after the mask is applied, so a null argument passes when its bit is set.
        Intrinsics.checkNotNullParameter(review, "review");
        Intrinsics.checkNotNullParameter(methods, "methods");
        Intrinsics.checkNotNullParameter(stage, "stage");
        return new ReauthState(review, methods, stage, error, retryAfterSeconds);
    }

    public static ReauthState copy$default(ReauthState reauthState, List arrayList, AuthState stage, ReauthError error, Integer retryAfterSeconds, int mask) {
        return copy(reauthState, arrayList, stage, error, retryAfterSeconds, mask);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ReauthState)) return false;
        ReauthState reauthState = (ReauthState) obj;
        // review, methods and stage are compared with equals, error by reference, and the retry
        // delay by value.
        if (!Intrinsics.areEqual(this.review, reauthState.review)) return false;
        if (!Intrinsics.areEqual(this.methods, reauthState.methods)) return false;
        if (!Intrinsics.areEqual(this.stage, reauthState.stage)) return false;
        if (this.error != reauthState.error) return false;
        return Intrinsics.areEqual(this.retryAfterSeconds, reauthState.retryAfterSeconds);
    }

    @Override
    public int hashCode() {
        // Chain over review, methods and stage, each step multiplied by 31; a null error or retry
        // delay then adds 0.
        int hash = (this.stage.hashCode() + ((this.methods.hashCode() + (this.review.hashCode() * 31)) * 31)) * 31;
        ReauthError error = this.error;
        int hash2 = (hash + (error == null ? 0 : error.hashCode())) * 31;
        Integer retryAfterSeconds = this.retryAfterSeconds;
        return hash2 + (retryAfterSeconds != null ? retryAfterSeconds.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "Reauth(review=" + this.review + ", methods=" + this.methods + ", stage=" + this.stage + ", error=" + this.error + ", retryAfterSeconds=" + this.retryAfterSeconds + ")";
    }
}
