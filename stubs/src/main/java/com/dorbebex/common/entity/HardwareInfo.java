/* Replacement for the platform's common library: the device's make and model. */
package com.dorbebex.common.entity;

public class HardwareInfo extends Result {
    public String brand;
    public String model;
    public String hardware;
    public String cpuAbi;
    public int sdkInt;
}
