/*
 * Keeps one ConfigureData object in step with SharedPreferences: brightness and configuration
 * variables are read from preferences at construction, and loadConfiguration writes imported
 * values to both. Sensors of interest are seeded from the sensor manager's supported sensors with
 * -1 and live only in memory. Declaration order matters, because data must exist before the init
 * block fills its variables and reapplies brightness.
 */
package com.belrevia.toozglass.persistance

import android.content.SharedPreferences

import com.belrevia.bto.lib.protocol.message.data.ConfigureData
import com.belrevia.bto.lib.protocol.message.data.SensorOfInterest
import com.belrevia.bto.lib.protocol.message.data.VariableValue
import com.belrevia.bto.lib.time.DateTimeFormat
import com.belrevia.toozglass.sensors.ToozSensorManager

import timber.log.Timber

import tooz.bto.common.Constants
import tooz.bto.toozifier.sensors.Sensor

/**
 * Persists and loads data used in virtual configuration of the Emulator
 */
class EmulatorConfiguration(
    private val prefs: SharedPreferences,
    toozSensorManager: ToozSensorManager
) {

    /**
     * Keyed by sensor name, so duplicate names keep the last sensor; it is both the seed and the
     * whitelist for imported sensors.
     */
    private val initialSois: Map<String, SensorOfInterest> = toozSensorManager.supportedSensors
        .map { sensor: Sensor -> sensor.name to SensorOfInterest(sensor.name, -1) }
        .toMap()

    val data = ConfigureData(DateTimeFormat.formatNow())
        .also {
            it.sois = initialSois.values.toSet()
        }

    fun loadConfiguration(configureData: ConfigureData) {
        data.time = configureData.time
        if (configureData.variables.isNotEmpty()) {
            loadVariableValues(configureData)
        }
        // A null brightness in the import keeps the stored value.
        if (configureData.brightness != null) {
            brightness = configureData.brightness
        }
        // Sensors are rebuilt on every import, so names absent from the import fall back to their
        // -1 defaults.
        loadSensorsOfInterest(configureData)
    }

    var brightness: Int
        get() = prefs.getInt(BRIGHTNESS, BRIGHTNESS_DEFAULT_VALUE)
        set(value) {
            prefs.edit().putInt(BRIGHTNESS, value).apply()
            // Preferences and the in-memory data are written together so the two stay equal.
            data.brightness = value
        }

    /**
     * Runs after initialSois and data are initialised, since it adds entries to data.variables.
     */
    init {
        initialiseConfigurationVariables()

        // this restores the last-set brightness into the configuration data
        brightness = brightness
    }

    fun getVariableValue(variable: Constants.ConfigurationVariable): Int =
        prefs.getInt(variable.name, variable.defaultValue())

    fun setVariableValue(variable: Constants.ConfigurationVariable, value: Int) {
        prefs.edit().putInt(variable.name, value).apply()
    }

    val variables: Set<VariableValue> get() = data.variables

    private fun initialiseConfigurationVariables() {
        Constants.ConfigurationVariable.values().forEach { configVar ->
            data.variables
                .add(VariableValue(configVar.name, getVariableValue(configVar)))
        }
    }

    /**
     * Returns a copy, so callers cannot change data.sois through it.
     */
    fun getSois(): Set<SensorOfInterest> = HashSet<SensorOfInterest>(data.sois)

    private fun loadVariableValues(configureData: ConfigureData) {
        // An unknown name matches nothing in data.variables and then fails in valueOf, which is
        // caught so one bad entry does not stop the rest.
        for (imported in configureData.variables) {
            for (existing in data.variables) {
                if (imported.name == existing.name) {
                    existing.value = imported.value
                }
            }

            try {
                setVariableValue(
                    Constants.ConfigurationVariable.valueOf(imported.name),
                    imported.value
                )
            } catch (e: IllegalArgumentException) {
                Timber.e("Variable name '${imported.name}' is invalid. Ignoring this element of the data.")
            }
        }
    }

    private fun loadSensorsOfInterest(configureData: ConfigureData) {
        // Starts from the initial map rather than the current set, so sensors from an earlier
        // import do not carry over.
        val sois = initialSois.toMutableMap()
        for (soi in configureData.sois) {
            when (soi.name) {
                in sois.keys -> sois[soi.name] = soi
                else -> Timber.e("Sensor type name '${soi.name}' is not supported. Ignoring this element of the data.")
            }
        }
        data.sois = sois.values.toSet()
    }

    companion object {
        private const val BRIGHTNESS = "brightness"
        private const val BRIGHTNESS_DEFAULT_VALUE = 100
    }
}
