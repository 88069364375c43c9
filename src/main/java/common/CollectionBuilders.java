package common;

import androidx.annotation.RecentlyNonNull;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Utility methods for building fixed-size immutable collections.
 */
public final class CollectionBuilders {
    /**
     * Returns an immutable map containing the given mappings.
     * <p>
     * <strong>Note:</strong> attempting to modify the returned map will result
     * in an {@code UnsupportedOperationException}.
     *
     * @param k1 the first key
     * @param v1 the value for the first key
     * @param k2 the second key
     * @param v2 the value for the second key
     * @param k3 the third key
     * @param v3 the value for the third key
     * @param <K> the type for the map keys.
     * @param <V> the type for the map values.
     * @return an immutable map containing the given mappings.
     */
    @RecentlyNonNull
    public static <K, V> Map<K, V> mapOf(@RecentlyNonNull K k1, @RecentlyNonNull V v1, @RecentlyNonNull K k2, @RecentlyNonNull V v2, @RecentlyNonNull K k3, @RecentlyNonNull V v3) {
        // Duplicate keys keep the last value, so the map can have fewer than three entries.
        Map<K, V> map = newMap(3, false);
        map.put(k1, v1);
        map.put(k2, v2);
        map.put(k3, v3);
        return Collections.unmodifiableMap(map);
    }

    /**
     * Returns an immutable map containing the given mappings.
     * <p>
     * <strong>Note:</strong> attempting to modify the returned map will result
     * in an {@code UnsupportedOperationException}.
     *
     * @param keys the keys to add to the resulting map.
     * @param values the values to add to the resulting map.
     * @param <K> the type for the map keys.
     * @param <V> the type for the map values.
     * @return an immutable map containing the given mappings.
     */
    @RecentlyNonNull
    public static <K, V> Map<K, V> mapOf(@RecentlyNonNull K[] keys, @RecentlyNonNull V[] values) {
        int keyCount = keys.length;
        int valueCount = values.length;
        // The lengths are compared before anything is built, so no partial map is returned.
        if (keyCount != valueCount) {
            throw new IllegalArgumentException("Key and values array lengths not equal: " + keyCount + " != " + valueCount);
        }
        switch (keyCount) {
            case 0: return Collections.emptyMap();
            case 1: return Collections.singletonMap(keys[0], values[0]);
            default:
                Map<K, V> map = newMap(keyCount, false);
                for (int i = 0; i < keys.length; i++) {
                    map.put(keys[i], values[i]);
                }
                return Collections.unmodifiableMap(map);
        }
    }

    @Deprecated
    @RecentlyNonNull
    public static <T> Set<T> setOf(@RecentlyNonNull T v1, @RecentlyNonNull T v2, @RecentlyNonNull T v3) {
        // Duplicates collapse, so the set can have fewer than three elements.
        Set<T> set = newSet(3, false);
        set.add(v1);
        set.add(v2);
        set.add(v3);
        return Collections.unmodifiableSet(set);
    }

    @Deprecated
    @RecentlyNonNull
    public static <T> Set<T> setOf(@RecentlyNonNull T... values) {
        int count = values.length;
        switch (count) {
            case 0: return Collections.emptySet();
            case 1: return Collections.singleton(values[0]);
            case 2: {
                Set<T> set = newSet(2, false);
                set.add(values[0]);
                set.add(values[1]);
                return Collections.unmodifiableSet(set);
            }
            // Reuses the three-element overload.
            case 3: return setOf(values[0], values[1], values[2]);
            case 4: {
                Set<T> set = newSet(4, false);
                set.add(values[0]);
                set.add(values[1]);
                set.add(values[2]);
                set.add(values[3]);
                return Collections.unmodifiableSet(set);
            }
            default:
                Set<T> set = newSet(count, false);
                Collections.addAll(set, values);
                return Collections.unmodifiableSet(set);
        }
    }

    private static <T> Set<T> newSet(int expected, boolean throughput) {
        // This and the size threshold are chosen by the throughput flag, which every caller here
        // passes as false, so the limit is 256 and the load factor 1.0.
        float loadFactor = throughput == true ? 0.75f : 1.0f;
        int size = throughput == true ? 128 : 256;
        // Above the threshold a standard HashSet is used; otherwise the set is sized to the
        // expected count.
        if (expected > size) {
            return new HashSet<T>(expected, loadFactor);
        } else {
            return new androidx.collection.ArraySet<T>(expected);
        }
    }

    private static <K, V> Map<K, V> newMap(int expected, boolean throughput) {
        int size = 256;
        // The threshold is fixed at 256 and the throughput flag is not used.
        if (expected > size) {
            return new HashMap<K, V>(expected, 1f);
        } else {
            return new androidx.collection.ArrayMap<K, V>(expected);
        }
    }
}
