/*
 * Map.Entry for one key of a CompactMap that stays usable after the map changes. It caches the
 * key's slot index and looks the key up again when the slot no longer holds it. When the map has a
 * delegate Map, it reads and writes through that instead.
 */
package ir.tapsell.plus;

import java.util.Map;

public final class MapEntryView extends BaseMapEntry {
    /**
     * Cached slot in the map's arrays; -1 when the last lookup did not find the key.
     */
    public int index;
    public final Object key;
    public final CompactMap parentMap;

    public MapEntryView(CompactMap map, int index) {
        this.parentMap = map;
        this.key = map.keyArray()[index];
        this.index = index;
    }

    // Re-resolves the entry's slot if the map has been modified since it was cached.
    public final void refreshIndex() {
        // The lookup is skipped only when the cached slot is in range and still holds an equal
        // key.
        if (this.index == -1 || this.index >= this.parentMap.size() || !ObjectChecks.equal(this.key, this.parentMap.keyArray()[this.index])) {
            this.index = this.parentMap.indexOf(this.key);
        }
    }

    @Override
    public final Object getKey() {
        return this.key;
    }

    @Override
    public final Object getValue() {
        CompactMap map = this.parentMap;
        Map delegate = map.delegateOrNull();
        // A delegate takes precedence, and the key and value arrays are not consulted.
        if (delegate != null) {
            return delegate.get(this.key);
        }
        refreshIndex();
        // A key that has been removed reads as null.
        return this.index == -1 ? null : map.valueArray()[this.index];
    }

    @Override
    public final Object setValue(Object obj) {
        CompactMap map = this.parentMap;
        Map delegate = map.delegateOrNull();
        if (delegate != null) {
            return delegate.put(this.key, obj);
        }
        refreshIndex();
        int i = this.index;
        // If the key has been removed, setValue re-inserts it through put and reports no previous
        // value.
        if (i == -1) {
            map.put(this.key, obj);
            return null;
        }
        Object previous = map.valueArray()[i];
        // Overwrites the slot directly rather than through put, so the size and slot order stay
        // the same.
        map.valueArray()[this.index] = obj;
        return previous;
    }
}
