/*
 * Collects download entries into six parallel arrays of a fixed size, in the shape
 * UpdateManager.download takes them.
 */
package com.dorbebex.bridge.unity;

public class DownloadInfo {
    public int[] seqIds;
    public String[] paths;
    public int[] offsets;
    public int[] lengths;
    public long[] crcs;
    public int[] fileIds;

    private int index;

    public static DownloadInfo create(int size) {
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.seqIds = new int[size];
        downloadInfo.paths = new String[size];
        downloadInfo.offsets = new int[size];
        downloadInfo.lengths = new int[size];
        downloadInfo.crcs = new long[size];
        downloadInfo.fileIds = new int[size];
        downloadInfo.index = 0;

        return downloadInfo;
    }


    /**
     * Fills the same slot in every array; index advances even when full, so with size 2 a third
     * put is dropped and index becomes 3.
     */
    public void put(int seqId, String path, int offset, int length, long crc, int fileId) {
        if (index < seqIds.length) {
            seqIds[index] = seqId;
            paths[index] = path;
            offsets[index] = offset;
            lengths[index] = length;
            crcs[index] = crc;
            fileIds[index] = fileId;
        }

        index++;
    }
}
