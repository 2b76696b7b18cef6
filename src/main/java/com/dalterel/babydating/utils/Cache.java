/*
 * Keeps up to capacity objects keyed by id for lookup.
 */
package com.dalterel.babydating.utils;

import android.util.SparseArray;

import com.dalterel.babydating.models.BaseObject;

public class Cache<T extends BaseObject> {

    private static final int DEFAULT_CAPACITY = 6;

    private final int capacity;
    private SparseArray<T> sparseArray = new SparseArray<>();

    public Cache() {
        this.capacity = DEFAULT_CAPACITY;
    }

    public Cache(int capacity) {
        this.capacity = capacity;
    }

    public T findById(int id) {
        return sparseArray.get(id);
    }

    public void save(T object) {
        if (sparseArray.size() >= capacity) {
            // SparseArray orders its entries by key, so index 0 holds the lowest id, not the
            // oldest entry. Eviction happens even when the saved id is already present.
            sparseArray.removeAt(0);
        }

        sparseArray.put(object.id, object);
    }
}
