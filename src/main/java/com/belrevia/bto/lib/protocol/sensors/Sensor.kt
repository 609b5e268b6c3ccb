/*
 * Enumerates the sensor kinds the protocol names; each constant's name() gives its lowercase
 * spelling.
 */
package com.belrevia.bto.lib.protocol.sensors

enum class Sensor {
    acceleration,
    gameRotation,
    geomagRotation,
    gyroscope,
    hinge,
    light,
    magneticField,
    orientation,
    pickup,
    proximity,
    rawProximity,
    rotation,
    step,
    stepCounter,
    temperature,
    tilt
}
