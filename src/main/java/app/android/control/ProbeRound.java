/*
 * The decision that ProbeState.evaluate returns: whether this round probes, and whether a periodic
 * service sample is allowed in it. It is a plain value with field-wise equality.
 */
package app.android.control;

public final class ProbeRound {

    public final boolean probe;

    public final boolean periodicServiceSampleAllowed;

    public ProbeRound(boolean probe, boolean periodicServiceSampleAllowed) {
        this.probe = probe;
        this.periodicServiceSampleAllowed = periodicServiceSampleAllowed;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ProbeRound) {
                ProbeRound that = (ProbeRound) other;
                boolean otherProbe = that.probe;
                if (this.probe == otherProbe) {
                    if (this.periodicServiceSampleAllowed == that.periodicServiceSampleAllowed) {
                        return true;
                    }
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        int probeHash = Boolean.hashCode(this.probe);
        int sampleHash = Boolean.hashCode(this.periodicServiceSampleAllowed);
        // Boolean.hashCode gives 1231 for true and 1237 for false. For example, probe true with
        // sampling false hashes to 1231*31+1237 = 39398.
        return probeHash * 31 + sampleHash;
    }

    @Override
    public final String toString() {
        boolean probeValue = this.probe;
        boolean sampleAllowed = this.periodicServiceSampleAllowed;
        StringBuilder builder = new StringBuilder("Round(probe=");
        builder.append(probeValue);
        builder.append(", periodicServiceSampleAllowed=");
        builder.append(sampleAllowed);
        builder.append(")");
        return builder.toString();
    }
}
