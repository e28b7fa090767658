/*
 * Scanner state holding one flag, invalidScan, which error mirrors. equals, hashCode and toString
 * use invalidScan only, so two instances with the same flag are equal.
 */
package app.devicelink;

public final class ScanState implements State {
    public final boolean invalidScan;
    public final boolean error;

    public ScanState(boolean invalidScan) {
        this.invalidScan = invalidScan;
        this.error = invalidScan;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof ScanState && invalidScan == ((ScanState) other).invalidScan;
    }

    @Override
    public int hashCode() {
        return Boolean.hashCode(invalidScan);
    }

    @Override
    public String toString() {
        return "Scanner(invalidScan=" + invalidScan + ")";
    }
}
