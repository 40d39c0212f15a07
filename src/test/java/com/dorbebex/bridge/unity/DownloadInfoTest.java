/*
 * Checks that DownloadInfo.put writes each entry into six parallel arrays at the next index.
 */
package com.dorbebex.bridge.unity;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class DownloadInfoTest {

    @Test
    public void putFillsTheParallelArraysAndIgnoresEntriesPastCapacity() {
        DownloadInfo info = DownloadInfo.create(2);
        info.put(1, "a", 0, 10, 11L, 7);
        info.put(2, "b", 10, 20, 22L, 7);
        // Capacity is 2, so this third entry, with seqId 3 and fileId 8, leaves every array
        // unchanged.
        info.put(3, "c", 30, 5, 33L, 8);
        assertArrayEquals(new int[]{1, 2}, info.seqIds);
        assertArrayEquals(new String[]{"a", "b"}, info.paths);
        assertArrayEquals(new int[]{0, 10}, info.offsets);
        assertArrayEquals(new int[]{10, 20}, info.lengths);
        assertArrayEquals(new long[]{11L, 22L}, info.crcs);
        assertArrayEquals(new int[]{7, 7}, info.fileIds);
    }
}
