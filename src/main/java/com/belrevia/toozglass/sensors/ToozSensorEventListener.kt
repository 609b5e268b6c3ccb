/*
 * Converts Android sensor callbacks into protocol Sensor messages and pushes each one to the
 * observer passed in. Every handled event type builds a fresh Sensor. Its name is the matching
 * toozifier enum constant's name, and its SensorReading carries the event timestamp plus one typed
 * value. Events whose type is null or not listed are dropped, so the observer only sees the seven
 * mapped kinds.
 */
package com.belrevia.toozglass.sensors

import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

import com.belrevia.bto.lib.protocol.message.data.Acceleration
import com.belrevia.bto.lib.protocol.message.data.Gyroscope
import com.belrevia.bto.lib.protocol.message.data.MagneticField
import com.belrevia.bto.lib.protocol.message.data.Orientation
import com.belrevia.bto.lib.protocol.message.data.Sensor
import com.belrevia.bto.lib.protocol.message.data.SensorReading

import io.reactivex.Observer

class ToozSensorEventListener(private val sensorSubject : Observer<Sensor>) : SensorEventListener {
    override fun onSensorChanged(event: SensorEvent?) {

        // The safe calls mean a null event or null sensor matches no branch, so nothing is
        // emitted.
        when (event?.sensor?.type) {
            android.hardware.Sensor.TYPE_LIGHT -> {
                with(Sensor()) {
                    name = tooz.bto.toozifier.sensors.Sensor.light.name
                    reading = SensorReading().apply {
                        timestamp = event.timestamp
                        // Light, like temperature, uses only values[0], widened from Float to
                        // Double.
                        light = event.values[0].toDouble()
                    }
                    sensorSubject.onNext(this)
                }
            }
            android.hardware.Sensor.TYPE_PROXIMITY -> {
                with(Sensor()) {
                    name = tooz.bto.toozifier.sensors.Sensor.proximity.name
                    reading = SensorReading().apply {
                        timestamp = event.timestamp
                        // Any non-zero distance becomes true: a reading of 5.0 gives true and 0.0
                        // gives false.
                        proximity = event.values[0] != 0f
                    }
                    sensorSubject.onNext(this)
                }
            }
            android.hardware.Sensor.TYPE_AMBIENT_TEMPERATURE -> {
                with(Sensor()) {
                    name = tooz.bto.toozifier.sensors.Sensor.temperature.name
                    reading = SensorReading().apply {
                        timestamp = event.timestamp
                        temperature = event.values[0].toDouble()
                    }
                    sensorSubject.onNext(this)
                }
            }
            android.hardware.Sensor.TYPE_ACCELEROMETER -> {
                with(Sensor()) {
                    name = tooz.bto.toozifier.sensors.Sensor.acceleration.name
                    reading = SensorReading().apply {
                        timestamp = event.timestamp
                        // The three-axis sensors copy values[0], values[1] and values[2] in that
                        // order into the protocol type, as do the gyroscope and magnetic field
                        // branches below.
                        acceleration = Acceleration(
                            event.values[0].toDouble(),
                            event.values[1].toDouble(),
                            event.values[2].toDouble()
                        )
                    }
                    sensorSubject.onNext(this)
                }
            }
            android.hardware.Sensor.TYPE_GYROSCOPE -> {
                with(Sensor()) {
                    name = tooz.bto.toozifier.sensors.Sensor.gyroscope.name
                    reading = SensorReading().apply {
                        timestamp = event.timestamp
                        gyroscope = Gyroscope(
                            event.values[0].toDouble(),
                            event.values[1].toDouble(),
                            event.values[2].toDouble()
                        )
                    }
                    sensorSubject.onNext(this)
                }
            }
            android.hardware.Sensor.TYPE_MAGNETIC_FIELD -> {
                with(Sensor()) {
                    name = tooz.bto.toozifier.sensors.Sensor.magneticField.name
                    reading = SensorReading().apply {
                        timestamp = event.timestamp
                        magneticField = MagneticField(
                            event.values[0].toDouble(),
                            event.values[1].toDouble(),
                            event.values[2].toDouble()
                        )
                    }
                    sensorSubject.onNext(this)
                }
            }
            android.hardware.Sensor.TYPE_ROTATION_VECTOR -> {
                // The rotation vector is first turned into a 3x3 rotation matrix, which
                // getOrientation then reduces to three angles.
                val rotationMatrix = FloatArray(9)
                SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values)
                // getOrientation writes only the first three slots of this array, and the
                // remaining slots stay zero.
                val orientation = FloatArray(9)
                SensorManager.getOrientation(rotationMatrix, orientation)
                with(Sensor()) {
                    name = tooz.bto.toozifier.sensors.Sensor.orientation.name
                    // Inside apply, this.orientation names the reading's property, which keeps it
                    // apart from the local array of the same name. The angles are passed as pitch,
                    // roll, then azimuth, each converted to degrees, so an azimuth of π/2 radians
                    // arrives as 90.0.
                    reading = SensorReading().apply {
                        timestamp = event.timestamp
                        // getOrientation yields azimuth, pitch, roll in radians
                        this.orientation = Orientation(
                            Math.toDegrees(orientation[1].toDouble()),
                            Math.toDegrees(orientation[2].toDouble()),
                            Math.toDegrees(orientation[0].toDouble())
                        )
                    }
                    // onNext runs subscribers synchronously, so they execute on whatever thread
                    // delivers this callback.
                    sensorSubject.onNext(this)
                }
            }
        }
    }

    /**
     * Accuracy changes are ignored, and readings are forwarded whatever their accuracy.
     */
    override fun onAccuracyChanged(sensor: android.hardware.Sensor?, accuracy: Int) {}
}
