/*
 * Holds at most maxSize values by string identifier and evicts the least recently used one when a
 * new key is added to a full cache. Every method works under one lock and replaces the entries map
 * and keys list with newly built collections rather than editing them. get and put move the
 * identifier to the front of keys, remove drops it from both, and clear empties both. When Kotlin
 * assertions are enabled, each change except clear ends by checking both sizes against maxSize.
 */
package org.bralaren.android.phr.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin._Assertions;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class BoundedCache<T> {
    /**
     * Must be at least 1, because put on an empty cache of capacity 0 calls last on an empty keys
     * list, which throws.
     */
    private final int maxSize;
    /**
     * Its key set always matches the identifiers held in keys.
     */
    private Map<String,T> entries;
    // Identifiers ordered from most to least recently used.
    private List<String> keys;
    private final Object lock;

    public BoundedCache(int maxSize) {
        this.maxSize = maxSize;
        this.lock = new Object();
        this.entries = MapsKt.emptyMap();
        this.keys = CollectionsKt.emptyList();
    }

    public final void clear() {
        synchronized (lock) {
            this.entries = MapsKt.emptyMap();
            this.keys = CollectionsKt.emptyList();
        }
    }

    public final T get(String identifier) {
        synchronized (lock) {
            T entry = entries.get(identifier);
            // A stored null value looks the same as a missing key: both return null and leave the
            // order unchanged.
            if (entry == null) {
                return null;
            }
            // Moves identifier to the front while every other key keeps its relative order behind
            // it.
            Collection<String> otherKeys = new ArrayList<>();
            for (String key : keys) {
                if (!Intrinsics.areEqual(identifier, key)) {
                    otherKeys.add(key);
                }
            }
            this.keys = CollectionsKt.plus(
                    CollectionsKt.listOf(identifier),
                    otherKeys);
            if (_Assertions.ENABLED && !(keys.size() <= maxSize)) {
                throw new AssertionError("Assertion failed");
            }
            if (_Assertions.ENABLED && !(entries.size() <= maxSize)) {
                throw new AssertionError("Assertion failed");
            }
            return entry;
        }
    }

    public final void remove(String identifier) {
        synchronized (lock) {
            List<String> otherKeys = new ArrayList<>();
            for (String key : keys) {
                if (!Intrinsics.areEqual(identifier, key)) {
                    otherKeys.add(key);
                }
            }
            this.keys = otherKeys;
            this.entries = MapsKt.minus(entries, identifier);
            if (_Assertions.ENABLED && !(keys.size() <= maxSize)) {
                throw new AssertionError("Assertion failed");
            }
            if (_Assertions.ENABLED && !(entries.size() <= maxSize)) {
                throw new AssertionError("Assertion failed");
            }
        }
    }

    public final void put(String identifier, T value) {
        synchronized (lock) {
            // Evicts only when the cache is full and identifier is new, so overwriting an existing
            // key at capacity just reorders and replaces the value. With maxSize 2: put a, put b
            // gives keys [b, a]; get a gives [a, b]; put c drops b and gives [c, a].
            if ((entries.size() >= maxSize) && (!entries.containsKey(identifier)) ) {
                // Full: evict the least recently used entry to make room.
                String leastRecentIdentifier = CollectionsKt.last(keys);
                Collection<String> otherKeys = new ArrayList<>();
                for (String key : keys) {
                    if (!Intrinsics.areEqual(leastRecentIdentifier, key)) {
                        otherKeys.add(key);
                    }
                }
                this.keys = CollectionsKt.plus(
                        CollectionsKt.listOf(identifier),
                        otherKeys);
                // Removing the evicted key before adding the new pair keeps entries at exactly
                // maxSize.
                this.entries = MapsKt.plus(
                        MapsKt.minus(entries, leastRecentIdentifier),
                        new Pair<>(identifier, value));
            } else {
                Collection<String> otherKeys = new ArrayList<>();
                for (String key : keys) {
                    if (!Intrinsics.areEqual(identifier, key)) {
                        otherKeys.add(key);
                    }
                }
                this.keys = CollectionsKt.plus(
                        CollectionsKt.listOf(identifier),
                        otherKeys);
                this.entries = MapsKt.plus(this.entries, new Pair<>(identifier, value));
            }
            if (_Assertions.ENABLED && !(keys.size() <= maxSize)) {
                throw new AssertionError("Assertion failed");
            }
            if (_Assertions.ENABLED && !(entries.size() <= maxSize)) {
                throw new AssertionError("Assertion failed");
            }
        }
    }
}
