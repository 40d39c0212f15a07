package com.dorbebex.bridge.download;

/**
 * Ring buffer of fixed capacity. add appends after tail, while get and remove act on head, the
 * element that ArrayDeque.addHead placed last.
 */
public class ArrayQueue<T> implements Container<T> {

    protected Object[] array;
    protected int head;
    protected int tail;
    protected int size;

    public ArrayQueue(int capacity) {
        array = new Object[capacity];
    }

    @Override
    public synchronized int size() {
        return size;
    }

    @Override
    public synchronized boolean isEmpty() {
        return size <= 0;
    }

    @Override
    public synchronized boolean isFull() {
        return size >= array.length;
    }

    @Override
    public synchronized boolean contain(T obj) {
        for (int i = 0; i < size; i++) {
            if (array[(head + i) % array.length] == obj) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false instead of overwriting when full. When empty, head and tail both reset to slot
     * 0.
     */
    @Override
    public synchronized boolean add(T obj) {
        if (size >= array.length) {
            return false;
        }
        if (size <= 0) {
            head = 0;
            tail = 0;
        } else {
            tail = (tail + 1) % array.length;
        }
        array[tail] = obj;
        size++;
        return true;
    }

    @Override
    public synchronized T get() {
        return (T) array[head];
    }

    /**
     * Head only moves on while elements remain, so after the last removal it stays put until an
     * add resets it.
     */
    @Override
    public synchronized T remove() {
        T obj = (T) array[head];
        size--;
        if (size > 0) {
            head = (head + 1) % array.length;
        }
        return obj;
    }

    @Override
    public synchronized void clear() {
        size = 0;
        head = 0;
        tail = 0;
    }
}
