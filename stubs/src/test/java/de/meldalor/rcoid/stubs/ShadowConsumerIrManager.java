/*
 * Stand-in for the phone's IR emitter. Robolectric has none (ConsumerIrManager comes back null),
 * so this Robolectric shadow of android.hardware.ConsumerIrManager, listed in
 * robolectric.properties, reports an emitter and keeps each transmit(frequency, pattern) it gets.
 */
package de.meldalor.rcoid.stubs;

import android.content.Context;
import android.hardware.ConsumerIrManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(ConsumerIrManager.class)
public class ShadowConsumerIrManager {

    /** One transmit call: the frequency and the pattern in microseconds. */
    public static class Transmission {
        public final int frequency;
        public final int[] pattern;
        public final long nanoTime = System.nanoTime();

        Transmission(int frequency, int[] pattern) {
            this.frequency = frequency;
            this.pattern = pattern;
        }
    }

    /** Whether the phone has an emitter; a test sets false for a phone without one. */
    public static volatile boolean hasEmitter = true;
    public static final List<Transmission> transmissions = Collections.synchronizedList(new ArrayList<Transmission>());

    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected boolean hasIrEmitter() {
        return hasEmitter;
    }

    @Implementation
    protected void transmit(int carrierFrequency, int[] pattern) {
        // Unlike Android, which rejects zero or negative pattern values, this shadow keeps any
        // pattern.
        transmissions.add(new Transmission(carrierFrequency, pattern.clone()));
    }
}
