/* Replacement for the platform's common library: the device's memory in bytes. */
package com.dorbebex.common.entity;

public class MemoryInfo extends Result {
    public long totalMem;
    public long availMem;
    public boolean lowMemory;
}
