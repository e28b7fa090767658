/*
 * Immutable record of one parsed element, holding its id, where its data starts, where it ends and
 * whether its size was unknown, with value equality over those four.
 */
package app.billing;

public final class SampleElement {
    public final long end;
    public final long id;
    public final boolean unknownSize;
    public final int data;
    /** data under the name the canary parser reads: where the element's data starts. */
    public final int dataStart;

    public SampleElement(long id, int data, long end, boolean unknownSize) {
        this.id = id;
        this.data = data;
        // dataStart always equals data, so leaving it out of equals, hashCode and toString cannot
        // make two equal elements differ.
        this.dataStart = data;
        this.end = end;
        this.unknownSize = unknownSize;
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SampleElement)) {
            return false;
        }
        SampleElement sampleElement = (SampleElement) obj;
        if (this.id != sampleElement.id || this.data != sampleElement.data || this.end != sampleElement.end || this.unknownSize != sampleElement.unknownSize) {
            return false;
        }
        return true;
    }

    @Override // java.lang.Object
    public int hashCode() {
        int result = Long.hashCode(this.id) * 31;
        // Uses the usual 31-multiplier fold over id, data, end and unknownSize in that order,
        // which agrees with equals.
        return Boolean.hashCode(this.unknownSize) + ((Long.hashCode(this.end) + ((Integer.hashCode(this.data) + result) * 31)) * 31);
    }

    @Override // java.lang.Object
    public String toString() {
        StringBuilder M = new StringBuilder("Element(id=");
        M.append(this.id);
        M.append(", data=");
        M.append(this.data);
        M.append(", end=");
        M.append(this.end);
        M.append(", unknownSize=");
        M.append(this.unknownSize);
        M.append(')');
        return M.toString();
    }
}
