/*
 * Relays sensor subscriptions between callers and the service message chain, and fans the replies
 * out to registered listeners. Callers start or stop sensors through startReadingSensorData and
 * stopReadingSensorData, which turn Sensor values into SensorConfig entries and pass one request
 * to sendMessage. Incoming messages arrive at handle, which picks a handler by message type and
 * casts the message to the matching class. Each handler makes the same callback on every listener
 * in the shared set. The interrupt stop is the only reply that also sends a message back, an
 * acknowledgement.
 */
package tooz.bto.toozifier.internal.chain

import android.util.Pair

import java.util.ArrayList

import timber.log.Timber

import tooz.bto.common.ToozServiceMessage
import tooz.bto.common.ToozServiceMessageType
import tooz.bto.toozifier.error.ErrorCause
import tooz.bto.toozifier.internal.util.ConcurrentHashSet
import tooz.bto.toozifier.sensors.Sensor
import tooz.bto.toozifier.sensors.SensorDataListener

internal class SensorDataProcessor : Chain() {
    /**
     * Shared by every handler below; each event walks this set.
     */
    private val sensorDataListeners = ConcurrentHashSet<SensorDataListener>()

    fun addSensorDataListener(sensorDataListener: SensorDataListener) {
        sensorDataListeners.add(sensorDataListener)
    }

    fun removeSensorDataListener(sensorDataListener: SensorDataListener): Boolean {
        return sensorDataListeners.remove(sensorDataListener)
    }

    /**
     * Empties the set by removing each listener found while iterating over it.
     */
    override fun removeListeners() {
        for (listener in sensorDataListeners)
            sensorDataListeners.remove(listener)
    }

    /**
     * Each pair becomes one SensorConfig in array order, and all of them go out in one start
     * request; an empty array still sends a request with an empty list.
     */
    fun startReadingSensorData(sensorsArray: Array<Pair<Sensor, Int>>) {
        Timber.d("Subscribing to sensor data...")
        val sensors = convertSensorRequestArray(sensorsArray)
        sendMessage(ToozServiceMessage.Sensor.Start.Request(sensors))
    }

    fun stopReadingSensorData(sensorArray: Array<Sensor>) {
        Timber.d("Unsubscribing from sensor data...")
        val sensors = convertSensorArray(sensorArray)
        sendMessage(ToozServiceMessage.Sensor.Stop.Request(sensors))
    }

    /**
     * Returns true once one of the seven types below has been dispatched, and false for any other
     * type without touching listeners.
     */
    override fun handle(commonMessage: ToozServiceMessage): Boolean {
        when {
            commonMessage.messageType == ToozServiceMessageType.CP_SENSOR_DATA_READ_START_SUCCESS -> handleReadStartSuccess()

            commonMessage.messageType == ToozServiceMessageType.CP_SENSOR_DATA_READ_START_FAILURE -> {
                handleReadStartFailure(commonMessage as ToozServiceMessage.Sensor.Start.Response.Failure)
            }

            commonMessage.messageType == ToozServiceMessageType.CP_SENSOR_DATA_READ_STOP_SUCCESS -> {
                handleReadStopSuccess(commonMessage as ToozServiceMessage.Sensor.Stop.Response.Success)
            }

            commonMessage.messageType == ToozServiceMessageType.CP_SENSOR_DATA_READ_STOP_FAILURE -> {
                handleReadStopFailure(commonMessage as ToozServiceMessage.Sensor.Stop.Response.Failure)
            }

            commonMessage.messageType == ToozServiceMessageType.TOOZOS_SENSOR_DATA_READ_STOPPED -> {
                handleSensorDataReadStopped(commonMessage as ToozServiceMessage.Sensor.Interrupt.Stopped.Stopped)
            }

            commonMessage.messageType == ToozServiceMessageType.TOOZOS_SENSOR_DATA_AVAILABLE -> {
                handleSensorDataAvailable(commonMessage as ToozServiceMessage.Sensor.Data)
            }

            commonMessage.messageType == ToozServiceMessageType.GLASSES_SUPPORTED_SENSOR_LIST_RESPONSE -> {
                handleSupportedSensorList(commonMessage as ToozServiceMessage.SupportedSensors.Response)
            }
            else -> return false
        }
        return true
    }

    /**
     * The success reply names no sensor, so listeners get one argument-free callback per reply.
     */
    private fun handleReadStartSuccess() {
        Timber.d("Subscribe to sensor data - Successful")
        for (sensorDataListener in sensorDataListeners)
            sensorDataListener.onSensorDataRegistered()
    }

    /**
     * The message's code and description are wrapped in an ErrorCause and reported against the
     * sensor named in the message.
     */
    private fun handleReadStartFailure(message: ToozServiceMessage.Sensor.Start.Response.Failure) {
        for (sensorDataListener in sensorDataListeners)
            sensorDataListener.onSensorError(
                message.sensor,
                ErrorCause(
                    message.code,
                    message.description
                )
            )
    }

    private fun handleReadStopSuccess(message: ToozServiceMessage.Sensor.Stop.Response.Success) {
        Timber.d("Unsubscribe to sensor data - Successful")
        for (sensorDataListener in sensorDataListeners)
            sensorDataListener.onSensorDataDeregistered(message.sensor)
    }

    /**
     * Stop failures use the same onSensorError callback as start failures, so the callback alone
     * does not say which request failed.
     */
    private fun handleReadStopFailure(message: ToozServiceMessage.Sensor.Stop.Response.Failure) {
        for (sensorDataListener in sensorDataListeners)
            sensorDataListener.onSensorError(
                message.sensor,
                ErrorCause(
                    message.code,
                    message.description
                )
            )
    }

    /**
     * Every listener gets a reading before the next reading is sent; with 3 readings and 2
     * listeners, this makes 6 calls in reading order.
     */
    private fun handleSensorDataAvailable(message: ToozServiceMessage.Sensor.Data) {
        for (sensorReading in message.sensorsData) {
            for (sensorDataListener in sensorDataListeners)
                sensorDataListener.onSensorDataReceived(sensorReading)
        }
    }

    /**
     * Sensor.valueOf needs sensorName to match a Sensor constant exactly, case included; otherwise
     * it throws before any listener is told and before the Ack is sent.
     */
    private fun handleSensorDataReadStopped(message: ToozServiceMessage.Sensor.Interrupt.Stopped.Stopped) {
        for (sensorDataListener in sensorDataListeners)
            sensorDataListener.onSensorDataDeregistered(
                Sensor.valueOf(
                    message.sensorName
                )
            )

        // The acknowledgement goes out only after every listener has been notified.
        sendMessage(ToozServiceMessage.Sensor.Interrupt.Stopped.Ack())
    }

    private fun handleSupportedSensorList(message: ToozServiceMessage.SupportedSensors.Response) {
        for (sensorDataListener in sensorDataListeners)
            sensorDataListener.onSensorListReceived(message.sensorList)
    }

    private fun convertSensorRequestArray(sensorArray: Array<Pair<Sensor, Int>>): ArrayList<ToozServiceMessage.Sensor.SensorConfig> {
        val sensorConfigs = ArrayList<ToozServiceMessage.Sensor.SensorConfig>()

        for (sensor in sensorArray) {
            sensorConfigs.add(convertSensorRequest(sensor))
        }
        return sensorConfigs
    }

    /**
     * The enum's name becomes the sensor string; for example, Pair(Sensor.light, 100) gives
     * SensorConfig("light", 100).
     */
    private fun convertSensorRequest(sensor: Pair<Sensor, Int>): ToozServiceMessage.Sensor.SensorConfig {
        return ToozServiceMessage.Sensor.SensorConfig(
            sensor.first.toString(),
            sensor.second
        )
    }

    private fun convertSensorArray(sensorArray: Array<Sensor>): ArrayList<ToozServiceMessage.Sensor.SensorConfig> {
        val sensorConfigs = ArrayList<ToozServiceMessage.Sensor.SensorConfig>()

        for (sensor in sensorArray) {
            sensorConfigs.add(convertSensor(sensor))
        }
        return sensorConfigs
    }

    /**
     * Stop requests carry only the sensor name; the Int slot is fixed at 0.
     */
    private fun convertSensor(sensor: Sensor): ToozServiceMessage.Sensor.SensorConfig {
        return ToozServiceMessage.Sensor.SensorConfig(sensor.toString(), 0)
    }
}
