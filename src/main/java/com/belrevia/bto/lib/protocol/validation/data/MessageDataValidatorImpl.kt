/*
 * Checks message data by its type: configure data may name only known sensors, and sensor data
 * must carry a readable value for each listed sensor. Any failure throws
 * InvalidMessageDataException, and data of other types passes unchecked.
 */
package com.belrevia.bto.lib.protocol.validation.data

import com.belrevia.bto.lib.protocol.message.data.ConfigureData
import com.belrevia.bto.lib.protocol.message.data.MessageData
import com.belrevia.bto.lib.protocol.message.data.SensorData
import com.belrevia.bto.lib.protocol.sensors.Sensor

internal object MessageDataValidatorImpl : MessageDataValidator {

    override fun validate(messageData: MessageData) {
            when (messageData) {
                is ConfigureData -> validateConfigureData(messageData)
                is SensorData -> validateSensorData(messageData)
            }
    }

    private fun validateConfigureData(configureData: ConfigureData) {
        val allSensorNames = Sensor.values().map { it.name }

        // Names are compared case-sensitively with the Sensor constant names; the first unknown
        // name throws, and an empty list passes.
        configureData.sois.forEach { requestedInterest ->
            if (requestedInterest.name !in allSensorNames) {
                throw InvalidMessageDataException("Invalid sensor name: ${requestedInterest.name}")
            }
        }
    }

    private fun validateSensorData(sensorData: SensorData) {
        // A sensor fails if it has no reading, if no member of the reading's class has a name
        // containing get plus the sensor name (ignoring case), or if the first such member returns
        // null.
        sensorData.sensors.forEach { sensor ->
            // Look up the reading's getter for this sensor by name and require a non-null value
            sensor.reading?.let { reading -> reading::class.members.firstOrNull { member ->
                member.name.contains("get${sensor.name}", true)
            }?.call(reading) } ?: throw InvalidMessageDataException("Invalid sensor data: " +
                    "missing ${sensor.name} sensor reading")
        }
    }
}
