/*
 * Checks the two fixed-capacity containers by the order they serve elements. ArrayDeque pushes at
 * the head and serves the newest first, while ArrayQueue serves in arrival order, and both refuse
 * an add when full rather than overwrite.
 */
package com.dorbebex.bridge.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ArrayDequeTest {

    @Test
    public void getAndRemoveServeTheNewestHeadWhileRemoveTailDropsTheOldest() {
        ArrayDeque<String> deque = new ArrayDeque<>(3);
        assertTrue(deque.addHead("a"));
        assertTrue(deque.addHead("b"));
        assertTrue(deque.addHead("c"));
        assertFalse(deque.addHead("d"));
        assertTrue(deque.isFull());
        // With a, b and c pushed, the tail end holds the oldest, so removeTail yields a while the
        // head still yields c.
        assertEquals("a", deque.removeTail());
        assertEquals("c", deque.get());
        assertEquals("c", deque.remove());
        assertEquals("b", deque.remove());
        assertTrue(deque.isEmpty());
    }

    @Test
    public void headWrapsAroundTheArrayBothWays() {
        ArrayDeque<String> deque = new ArrayDeque<>(3);
        deque.addHead("a");
        deque.addHead("b");
        assertEquals("b", deque.remove());
        // c and d refill the deque to three with a still at the tail, so the newest-first order d,
        // c, a must hold across the end of the array.
        deque.addHead("c");
        deque.addHead("d");
        assertEquals(3, deque.size());
        assertTrue(deque.contain("a"));
        assertEquals("a", deque.getTail());
        assertEquals("d", deque.remove());
        assertEquals("c", deque.remove());
        assertEquals("a", deque.remove());
    }

    @Test
    public void addAppendsAfterTailAndWrapsUntilFull() {
        ArrayQueue<String> queue = new ArrayQueue<>(2);
        assertTrue(queue.add("a"));
        assertTrue(queue.add("b"));
        // Capacity 2 is reached after a and b, so c is refused; once a is removed, tail wraps from
        // slot 1 to slot 0 to take c.
        assertFalse(queue.add("c"));
        assertEquals("a", queue.remove());
        assertTrue(queue.add("c"));
        assertEquals("b", queue.remove());
        assertEquals("c", queue.remove());
        // Removing c empties the queue with head left on slot 0, and this add resets head and
        // tail, so get sees e.
        assertTrue(queue.add("e"));
        assertEquals("e", queue.get());
    }
}
