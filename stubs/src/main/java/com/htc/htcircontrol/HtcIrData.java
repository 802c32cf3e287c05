/*
 * Stand-in for the IR data class of HTC's IR SDK, a device library that no registry serves.
 * It only holds what it is given.
 */
package com.htc.htcircontrol;

public class HtcIrData {

    public final int repeatCount;
    public final int frequency;
    public final int[] frame;

    public HtcIrData(int repeatCount, int frequency, int[] frame) {
        this.repeatCount = repeatCount;
        this.frequency = frequency;
        this.frame = frame;
    }
}
