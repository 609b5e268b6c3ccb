package com.belrevia.bto.lib.protocol.message.data;

/**
 * Rotation as a quaternion (fusion of accelerometer and gyroscope readings).
 */
public class GameRotation extends QuaternionReading {

    /**
     * Leaves x, y, z and w null, to be filled from JSON.
     */
    public GameRotation() {
    }

    public GameRotation(Double x, Double y, Double z, Double w) {
        super(x, y, z, w);
    }

}
