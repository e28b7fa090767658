/*
 * Pairs a capacity with a LinkedHashMap of entries; both references are fixed at construction.
 */
package app.soldafen;

import java.util.LinkedHashMap;

public final class CacheState {
    public final int capacity;

    public final LinkedHashMap entries;

    public CacheState(int capacity, LinkedHashMap entries) {
        this.capacity = capacity;
        this.entries = entries;
    }
}
