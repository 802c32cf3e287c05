/*
 * Stand-in for the IR controller of HTC's IR SDK, a device library that no registry serves.
 * There is no emitter behind it: it keeps every code that transmitIRCmd is given.
 */
package com.htc.circontrol;

import android.content.Context;
import android.os.Handler;

import com.htc.htcircontrol.HtcIrData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CIRControl {

    public final List<HtcIrData> transmitted = Collections.synchronizedList(new ArrayList<HtcIrData>());
    private boolean started;

    public CIRControl(Context context, Handler handler) {
    }

    public void start() {
        started = true;
    }

    public boolean isStarted() {
        return started;
    }

    public void transmitIRCmd(HtcIrData data, boolean dropIfBusy) {
        transmitted.add(data);
    }
}
