/*
 * Adds insertion at the head and reading or removal at the tail to the array-backed ArrayQueue;
 * both ends wrap around the array, and each method locks the deque.
 */
package com.dorbebex.bridge.download;

public  final class ArrayDeque<T> extends ArrayQueue<T> {

    public ArrayDeque(int capacity) {
        super(capacity);
    }

    /**
     * Returns false when full. Into an empty deque head and tail both reset to 0; otherwise head
     * steps back one slot, from 0 to array.length-1.
     */
    public synchronized boolean addHead(T obj) {
        if (size >= array.length) {
            return false;
        }
        if (size <= 0) {
            head = 0;
            tail = 0;
        } else {
            head--;
            if (head<0) {
                head = array.length-1;
            }
        }
        array[head] = obj;
        size ++;

        return true;
    }

    public synchronized T getTail() {
        return (T) array[tail];
    }

    /**
     * When this empties the deque, tail stays put and the next addHead resets both ends.
     */
    public synchronized T removeTail() {
        T obj = (T) array[tail];
        size  --;

        if (size > 0) {
            tail --;
            if (tail<0) {
                tail = array.length-1;
            }
        }
        return obj;
    }
}
