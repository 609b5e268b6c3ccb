package com.belrevia.bto.lib.protocol.message.data;

/**
 * Orientation for all three physical axes in degrees.
 */
public class Orientation extends AxesReading {

    /**
     * Leaves all three axes null, to be filled from JSON.
     */
    public Orientation() {
    }

    public Orientation(Double x, Double y, Double z) {
        super(x, y, z);
    }

}
