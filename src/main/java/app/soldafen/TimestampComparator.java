/*
 * Compares two SoldaFenRecord objects by measuredAtMs through a.a_2.h, passing the second record's
 * time before the first's.
 */
package app.soldafen;

import java.util.Comparator;

/** Orders path-quality records newest first by measurement time. */
public final class TimestampComparator implements Comparator {
    public final int mode;

    public TimestampComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(Object arg0, Object arg1) {
        // mode only picks a branch; every branch makes the same call, so modes 0, 1 and 2 order
        // records identically.
        switch (mode) {
            case 0:
                return a.a_2.h(Long.valueOf(((SoldaFenRecord) arg1).measuredAtMs), Long.valueOf(((SoldaFenRecord) arg0).measuredAtMs));
            case 1:
                return a.a_2.h(Long.valueOf(((SoldaFenRecord) arg1).measuredAtMs), Long.valueOf(((SoldaFenRecord) arg0).measuredAtMs));
            default:
                return a.a_2.h(Long.valueOf(((SoldaFenRecord) arg1).measuredAtMs), Long.valueOf(((SoldaFenRecord) arg0).measuredAtMs));
        }
    }
}
