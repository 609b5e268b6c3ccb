package tooz.bto.toozifier.sensors

/**
 * Constant names are sent as strings and parsed back with valueOf, so they must match the names
 * used across the connection exactly.
 */
enum class Sensor {

    //accelerometer
    acceleration,

    //rotation vector for games, doesn't depend on magnetic field
    gameRotation,

    //rotation vector magnetic field only (no gyroscope)
    geomagRotation,

    //gyroscope
    gyroscope,

    //hinge
    hinge,

    //light
    light,

    //magnetometer
    magneticField,

    //orientation
    orientation,

    //pickup
    pickup,

    //proximity
    proximity,

    //raw proximity value in cm
    rawProximity,

    //rotation vector
    rotation,

    //immediate step
    step,

    //accumulated steps
    stepCounter,

    //temperature
    temperature,

    //tilt
    tilt
}
