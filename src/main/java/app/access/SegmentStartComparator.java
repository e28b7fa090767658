/*
 * Compares two access segment snapshots by their start instants; parseAccessTimeline uses it to
 * sort future segments.
 */
package app.access;

import java.util.Comparator;

public final class SegmentStartComparator implements Comparator {
    @Override
    public final int compare(Object o, Object o1) {
        return a.a_2.h(((AccessSegmentSnapshot) o).startsAt, ((AccessSegmentSnapshot) o1).startsAt);
    }
}
