/*
 * Immutable UI state for manual code entry, holding whether the entry is invalid and whether the
 * screen was opened from the scanner; each flag is mirrored under a second name.
 */
package app.devicelink;

public final class ManualEntryState implements DeviceLinkUiState {
    public final boolean invalid;
    public final boolean fromScanner;
    // The same flags under the names the controller reads.
    public final boolean error;
    public final boolean openedFromScan;

    public ManualEntryState(boolean invalid, boolean fromScanner) {
        this.invalid = invalid;
        this.fromScanner = fromScanner;
        this.error = invalid;
        this.openedFromScan = fromScanner;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ManualEntryState)) return false;
        ManualEntryState manualEntryState = (ManualEntryState) obj;
        // Only the two original flags are compared, since the mirrored ones always match them. The
        // hash is 31 times invalid's hash plus fromScanner's hash.
        if (this.invalid != manualEntryState.invalid) return false;
        return this.fromScanner == manualEntryState.fromScanner;
    }

    @Override
    public int hashCode() {
        int hash = (Boolean.hashCode(this.invalid) * 31);
        return Boolean.hashCode(this.fromScanner) + hash;
    }

    @Override
    public String toString() {
        return "ManualEntry(invalid=" + this.invalid + ", fromScanner=" + this.fromScanner + ")";
    }
}
