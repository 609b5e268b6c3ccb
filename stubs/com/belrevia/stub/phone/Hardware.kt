package com.belrevia.stub.phone

import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.BatteryManager

import kotlin.math.sin

import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowSensor

/**
 * Not a stand-in: the emulating phone's own hardware, set up in Robolectric's shadows for the start
 * and the tests. It has the seven sensors the emulator maps, a microphone that hears a 440 Hz tone
 * at the real pace of 16 kHz mono PCM16, and a battery whose broadcasts can be sent.
 */
object Hardware {
    val sensorTypes = mapOf(
        "light" to Sensor.TYPE_LIGHT,
        "proximity" to Sensor.TYPE_PROXIMITY,
        "temperature" to Sensor.TYPE_AMBIENT_TEMPERATURE,
        "acceleration" to Sensor.TYPE_ACCELEROMETER,
        "gyroscope" to Sensor.TYPE_GYROSCOPE,
        "magneticField" to Sensor.TYPE_MAGNETIC_FIELD,
        "orientation" to Sensor.TYPE_ROTATION_VECTOR
    )

    fun install(context: Context) {
        val sensorManager = shadowOf(context.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
        sensorTypes.values.forEach { sensorManager.addSensor(ShadowSensor.newInstance(it)) }
        var sample = 0L
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                for (i in offsetInBytes until offsetInBytes + sizeInBytes - 1 step 2) {
                    val value = (8000 * sin(2 * Math.PI * 440 * sample++ / 16000)).toInt()
                    audioData[i] = value.toByte()
                    audioData[i + 1] = (value shr 8).toByte()
                }
                // Ignores isBlocking and sleeps sizeInBytes/32 ms (32 bytes per ms at 16 kHz
                // PCM16), while Android's non-blocking read returns at once.
                Thread.sleep(sizeInBytes / 32L)
                return sizeInBytes
            }
        })
    }

    /**
     * Like Android, delivers the reading only to listeners registered for that sensor.
     */
    fun sensorEvent(context: Context, name: String, values: FloatArray) {
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val sensor = sensorManager.getDefaultSensor(sensorTypes.getValue(name))
        shadowOf(sensorManager).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder(sensor, values).setTimestamp(System.nanoTime()).build(),
            sensor
        )
    }

    fun battery(context: Context, percent: Int) {
        // Android lets only the system send this broadcast.
        context.sendBroadcast(
            Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
        )
    }
}
