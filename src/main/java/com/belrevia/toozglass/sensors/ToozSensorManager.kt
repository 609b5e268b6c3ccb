/*
 * Bridges requested sensors of interest to Android's SensorManager and republishes their readings
 * as an Observable. A mapping table ties each toozifier sensor to an Android sensor type.
 * supportedSensors keeps those the device offers, and configure registers one shared listener for
 * the requested supported ones. Readings flow from that listener into a PublishSubject, so
 * subscribers receive only events emitted after they subscribe.
 */
package com.belrevia.toozglass.sensors

import android.hardware.SensorManager

import com.belrevia.bto.lib.protocol.message.data.SensorOfInterest

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

import tooz.bto.toozifier.sensors.Sensor

class ToozSensorManager(private val androidSensorManager: SensorManager) {
    companion object {
        private val sensorMapping = hashMapOf(
                tooz.bto.toozifier.sensors.Sensor.light to android.hardware.Sensor.TYPE_LIGHT,
                tooz.bto.toozifier.sensors.Sensor.proximity to android.hardware.Sensor.TYPE_PROXIMITY,
                tooz.bto.toozifier.sensors.Sensor.temperature to android.hardware.Sensor.TYPE_AMBIENT_TEMPERATURE,
                tooz.bto.toozifier.sensors.Sensor.acceleration to android.hardware.Sensor.TYPE_ACCELEROMETER,
                tooz.bto.toozifier.sensors.Sensor.gyroscope to android.hardware.Sensor.TYPE_GYROSCOPE,
                tooz.bto.toozifier.sensors.Sensor.magneticField to android.hardware.Sensor.TYPE_MAGNETIC_FIELD,
                tooz.bto.toozifier.sensors.Sensor.orientation to android.hardware.Sensor.TYPE_ROTATION_VECTOR
        )
    }

    /**
     * Computed once at construction. A sensor counts as supported only if the device has a default
     * sensor of the mapped type.
     */
    val supportedSensors: Set<Sensor> = sensorMapping.keys.filter { androidSensorManager.getDefaultSensor(sensorMapping[it]!!) != null }.toSet()
    /**
     * Declared before the listener because property initializers run in order and the listener is
     * handed this subject.
     */
    private val sensorSubject = PublishSubject.create<com.belrevia.bto.lib.protocol.message.data.Sensor>()
    val sensorReadings: Observable<com.belrevia.bto.lib.protocol.message.data.Sensor> = sensorSubject
    private val toozSensorEventListener = ToozSensorEventListener(sensorSubject)

    fun configure(sois: Set<SensorOfInterest>) {
        // Unregistering everything first makes each call replace the previous registrations. An
        // empty set stops all readings.
        androidSensorManager.unregisterListener(toozSensorEventListener)
        sois.forEach {
            // valueOf throws IllegalArgumentException if the name matches no enum constant.
            val sensor = tooz.bto.toozifier.sensors.Sensor.valueOf(it.name)
            if (supportedSensors.contains(sensor)) {
                val androidSensor = androidSensorManager.getDefaultSensor(sensorMapping[sensor]!!)
                // The delay arrives in milliseconds and is converted to microseconds: 20 becomes
                // 20000, while 3000000 exceeds 2147483 and becomes Int.MAX_VALUE.
                val delay = it.delay?.toInt()?.run { getDelayInMicros(this) }
                // A sensor of interest with no delay reads at Android's normal rate.
                androidSensorManager.registerListener(toozSensorEventListener, androidSensor, delay ?: SensorManager.SENSOR_DELAY_NORMAL)
            }
        }
    }

    // Clamps to Int.MAX_VALUE so the conversion to microseconds cannot overflow
    private fun getDelayInMicros(delayInMillis: Int) = if (delayInMillis > Int.MAX_VALUE / 1000) Int.MAX_VALUE
        else delayInMillis * 1000
}
