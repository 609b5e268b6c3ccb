package com.belrevia.bto.lib.bluetooth.model

/**
 * Represents if or if not the discovery is active.
 */
enum class BluetoothDiscoveryStatus {

    /**
     * The Bluetooth discovery was started, devices found will be sent via event.
     */
    DISCOVERY_STARTED,

    /**
     * The device discovery (scanning) process has finished.
     */
    DISCOVERY_FINISHED
}
