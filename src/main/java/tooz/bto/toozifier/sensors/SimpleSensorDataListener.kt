/*
 * Open implementation of SensorDataListener in which every callback has an empty body, so a
 * subclass overrides only the events it needs and silently ignores the rest.
 */
package tooz.bto.toozifier.sensors

import tooz.bto.common.ToozServiceMessage
import tooz.bto.toozifier.error.ErrorCause

open class SimpleSensorDataListener : SensorDataListener {
    override fun onSensorDataRegistered() {}
    override fun onSensorError(sensor: Sensor, errorCause: ErrorCause) {}
    override fun onSensorDataDeregistered(sensor: Sensor) {}
    override fun onSensorDataReceived(sensorReading: ToozServiceMessage.Sensor.SensorReading) {}
    override fun onSensorListReceived(sensors: List<Sensor>) {}
}
