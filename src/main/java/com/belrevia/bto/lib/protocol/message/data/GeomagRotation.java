package com.belrevia.bto.lib.protocol.message.data;

/**
 * Rotation as a quaternion (fusion of accelerometer and magnetometer readings).
 */
public class GeomagRotation extends QuaternionReading {

    /**
     * Leaves x, y, z and w null, to be filled from JSON.
     */
    public GeomagRotation() {
    }

    public GeomagRotation(Double x, Double y, Double z, Double w) {
        super(x, y, z, w);
    }

}
