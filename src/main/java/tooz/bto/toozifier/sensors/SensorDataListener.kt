/*
 * Receives events from SensorDataProcessor: subscription confirmed, per-sensor errors,
 * deregistration, each single reading, and the list of sensors the glasses support.
 */
package tooz.bto.toozifier.sensors

import tooz.bto.common.ToozServiceMessage
import tooz.bto.toozifier.ToozifierListener
import tooz.bto.toozifier.error.ErrorCause

interface SensorDataListener : ToozifierListener {
    fun onSensorDataRegistered()

    fun onSensorError(sensor: Sensor, errorCause: ErrorCause)

    fun onSensorDataDeregistered(sensor: Sensor)

    fun onSensorDataReceived(sensorReading: ToozServiceMessage.Sensor.SensorReading)

    fun onSensorListReceived(sensors: List<Sensor>)
}
