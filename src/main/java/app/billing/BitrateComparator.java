package app.billing;

import java.util.Comparator;

import util.AndroidUpdateUtils;

import org.json.JSONObject;

// Orders JSON objects by their "bitrate" value; a missing value counts as Long.MAX_VALUE.
public final class BitrateComparator implements Comparator {
    @Override  // java.util.Comparator
    public final int compare(Object first, Object second) {
        // An element that is not a JSONObject makes the cast throw ClassCastException.
        long bitrate1 = ((JSONObject)first).optLong("bitrate", Long.MAX_VALUE);
        long bitrate2 = ((JSONObject)second).optLong("bitrate", Long.MAX_VALUE);
        return AndroidUpdateUtils.compareNullable(bitrate1, bitrate2);
    }
}
