package com.belrevia.bto.lib.protocol.message.data;

/**
 * Rotation as a quaternion (fusion of accelerometer, gyroscope and magnetometer readings).
 */
public class Rotation extends QuaternionReading {

    /**
     * Leaves x, y, z and w null, to be filled from JSON.
     */
    public Rotation() {
    }

    public Rotation(Double x, Double y, Double z, Double w) {
        super(x, y, z, w);
    }

}
