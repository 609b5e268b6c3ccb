/*
 * Distinguishes physical glasses from the emulator as the device kind.
 */
package com.belrevia.toozglass.model

enum class DeviceType {
    GLASSES,
    EMULATOR;
}
