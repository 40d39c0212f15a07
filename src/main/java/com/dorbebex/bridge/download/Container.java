/*
 * Interface for a bounded container that adds, returns and removes one item at a time.
 */
package com.dorbebex.bridge.download;

public interface Container<T> {

    int size();

    boolean isEmpty();

    boolean isFull();

    boolean contain(T obj);

    boolean add(T obj);

    T get();

    T remove();

    void clear();
}
