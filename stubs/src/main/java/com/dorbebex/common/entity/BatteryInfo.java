/* Replacement for the platform's common library: the battery's level and charging state. */
package com.dorbebex.common.entity;

public class BatteryInfo extends Result {
    public int level;
    public boolean charging;
}
