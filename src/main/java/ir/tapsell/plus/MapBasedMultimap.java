/*
 * Multimap that keeps each key's values in a collection inside the backing map, with the overall
 * value count tracked in totalSize.
 */
package ir.tapsell.plus;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

public final class MapBasedMultimap extends BaseMultimap implements Serializable {
    public transient int totalSize;
    public final transient Map map;
    public final transient CollectionSupplier factory;

    public MapBasedMultimap(Map map, CollectionSupplier factory) {
        // The map must start empty, so that totalSize, which starts at 0, matches its contents.
        Checks.checkArgument(map.isEmpty());
        this.map = map;
        this.factory = factory;
    }

    /**
     * Empties every value collection before removing the map entries, then resets the count to
     * match.
     */
    public final void clear() {
        for (Collection collection : (Collection<Collection>) this.map.values()) {
            collection.clear();
        }
        this.map.clear();
        this.totalSize = 0;
    }
}
