/*
 * Computes a CRC-32 over a byte range with one static CRC32 object, reset before each use.
 */
package com.dorbebex.bridge.download;

import java.util.zip.CRC32;

public class CrcUtils {

    static CRC32 crc32 = new CRC32();

    public static long getCrc(byte[] data, int offset, int length) {
        crc32.reset();
        crc32.update(data, offset, length);
        return crc32.getValue();
    }
}
