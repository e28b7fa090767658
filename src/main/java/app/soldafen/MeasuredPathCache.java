/*
 * LinkedHashMap from String keys to MeasuredPath values whose lookups and removals return null,
 * false or the default for keys or values of other types instead of casting them, and which drops
 * its eldest entry once an insert takes it past sixteen.
 */
package app.soldafen;

import java.util.LinkedHashMap;
import java.util.Map;

// Map of String keys to MeasuredPath values that keeps at most 16 entries.
public final class MeasuredPathCache extends LinkedHashMap {
    @Override
    public final Object remove(Object key) {
        if (key instanceof String) {
            return (MeasuredPath) super.remove((String) key);
        }
        return null;
    }

    @Override
    public final boolean remove(Object key, Object value) {
        boolean isStringKey = key instanceof String;
        if (!isStringKey) {
            return false;
        }
        if (!(value instanceof MeasuredPath)) {
            return false;
        }
        return super.remove((String) key, (MeasuredPath) value);
    }

    @Override
    public final boolean containsKey(Object key) {
        if (!(key instanceof String)) {
            return false;
        }
        return super.containsKey((String) key);
    }

    @Override
    public final boolean containsValue(Object value) {
        if (!(value instanceof MeasuredPath)) {
            return false;
        }
        return super.containsValue((MeasuredPath) value);
    }

    @Override
    public final Object get(Object key) {
        if (key instanceof String) {
            return (MeasuredPath) super.get((String) key);
        }
        return null;
    }

    @Override
    public final Object getOrDefault(Object key, Object defaultValue) {
        // A non-String key returns defaultValue unchanged; for a String key, a defaultValue that
        // is not null and not a MeasuredPath throws ClassCastException.
        return !(key instanceof String) ? defaultValue : (MeasuredPath) super.getOrDefault((String) key, (MeasuredPath) defaultValue);
    }

    @Override // java.util.LinkedHashMap
    public final boolean removeEldestEntry(Map.Entry entry) {
        // LinkedHashMap calls this after each insertion; the seventeenth entry removes the eldest,
        // so size stays at sixteen. Eldest means first inserted unless the map was built with
        // accessOrder true.
        return super.size() > 16;
    }

    public MeasuredPathCache(int initialCapacity, float loadFactor, boolean accessOrder) {
        super(initialCapacity, loadFactor, accessOrder);
    }
}
