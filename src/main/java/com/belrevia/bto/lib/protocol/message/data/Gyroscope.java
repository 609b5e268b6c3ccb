package com.belrevia.bto.lib.protocol.message.data;

/**
 * Rate of rotation in rad/s around each of the three physical axes.
 */
public class Gyroscope extends AxesReading {

    /**
     * Leaves all three axes null, to be filled from JSON.
     */
    public Gyroscope() {
    }

    public Gyroscope(Double x, Double y, Double z) {
        super(x, y, z);
    }

}
