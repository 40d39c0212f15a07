/* Replacement for the platform's common library: the screen's notch; the stand-in platform reports none. */
package com.dorbebex.common.entity;

public class NotchScreenInfo extends Result {
}
