/*
 * Callbacks that BluetoothMessageManager makes when the connection state changes and when a
 * validated incoming message is decoded, plus onMessageValidationFailed when an outgoing message
 * fails validation and is not sent.
 */
package com.belrevia.toozglass.bluetooth

import com.belrevia.bto.lib.protocol.message.data.ConfigureData

interface BluetoothMessageListener {
    fun onDeviceConnected(deviceName: String, deviceAddress: String)

    fun onDeviceDisconnected()

    fun onConnectionRequestReceived(version: String, time: String)

    fun onDisconnectionRequestReceived()

    fun onConfigurationRequestReceived()

    fun onConfigureReceived(configureData: ConfigureData)

    /**
     * Only JPEG frames reach this call; the three nullable values come straight from the frame
     * data.
     */
    fun onFrameReceived(frameId: Int, x: Int, y: Int, overlay: Boolean, timeToLive: Int?, upscaling: Int?, isImportant: Boolean?, payload: ByteArray)

    fun onStatusRequestReceived()

    fun onAudioStartRequestReceived(sourceApp: String, maxDuration: Int)

    fun onAudioStopRequestReceived()

    fun onHomeScreenRequestReceived()

    fun onMessageValidationFailed()
}
