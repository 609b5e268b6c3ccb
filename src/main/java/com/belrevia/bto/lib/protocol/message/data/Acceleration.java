package com.belrevia.bto.lib.protocol.message.data;

/**
 * The acceleration force in m/s2 along the three physical axes.
 */
public class Acceleration extends AxesReading {

    /**
     * Leaves all three axes null, to be filled from JSON.
     */
    public Acceleration() {
    }

    public Acceleration(Double x, Double y, Double z) {
        super(x, y, z);
    }

}
