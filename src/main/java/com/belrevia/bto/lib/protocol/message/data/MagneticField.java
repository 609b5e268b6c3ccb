package com.belrevia.bto.lib.protocol.message.data;

/**
 * The ambient geomagnetic field for all three physical axes in μT.
 */
public class MagneticField extends AxesReading {

    /**
     * Leaves all three axes null, to be filled from JSON.
     */
    public MagneticField() {
    }

    public MagneticField(Double x, Double y, Double z) {
        super(x, y, z);
    }

}
