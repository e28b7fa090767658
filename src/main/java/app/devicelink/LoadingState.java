/*
 * Immutable UI state that records only where the load came from; origin must be non-null.
 */
package app.devicelink;

import kotlin.jvm.internal.Intrinsics;

public final class LoadingState implements DeviceLinkUiState {
    public final LoadOrigin origin;

    public LoadingState(LoadOrigin origin) {
        Intrinsics.checkNotNullParameter(origin, "origin");
        this.origin = origin;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof LoadingState)) return false;
        LoadingState loadingState = (LoadingState) obj;
        // Compared by reference, and hashCode uses origin's hash alone, so equal states hash
        // alike.
        return this.origin == loadingState.origin;
    }

    @Override
    public int hashCode() {
        return this.origin.hashCode();
    }

    @Override
    public String toString() {
        return "Loading(origin=" + this.origin + ")";
    }
}
