/*
 * Sits between the Bluetooth transport and the app: it takes transport callbacks, validates and
 * acknowledges incoming protocol messages, decodes them and forwards each kind to a
 * BluetoothMessageListener. Outgoing messages are built by the send methods and, apart from the
 * TEST reply, pass through sendMessage, which validates, sends and registers them with
 * MessageTimeTracker unless they are ACK or NAK. An incoming ACK or NAK unregisters the message it
 * refers to, so the tracker holds ids still awaiting a reply. A connection starts with connect or
 * listen, which install this object as the transport listener, and a connection error falls back
 * to listen.
 */
package com.belrevia.toozglass.bluetooth

import android.os.Build
import com.belrevia.bto.lib.bluetooth.async.Bluetooth
import com.belrevia.bto.lib.bluetooth.model.ConnectionState
import com.belrevia.bto.lib.protocol.frame.FrameFormat
import com.belrevia.bto.lib.protocol.message.BluetoothMessage
import com.belrevia.bto.lib.protocol.message.BluetoothMessage.Companion.createAckMessage
import com.belrevia.bto.lib.protocol.message.BluetoothMessage.Companion.createAlertMessage
import com.belrevia.bto.lib.protocol.message.BluetoothMessage.Companion.createAudioMessage
import com.belrevia.bto.lib.protocol.message.BluetoothMessage.Companion.createButtonMessage
import com.belrevia.bto.lib.protocol.message.BluetoothMessage.Companion.createConfigurationMessage
import com.belrevia.bto.lib.protocol.message.BluetoothMessage.Companion.createConnectedMessage
import com.belrevia.bto.lib.protocol.message.BluetoothMessage.Companion.createDisconnectedMessage
import com.belrevia.bto.lib.protocol.message.BluetoothMessage.Companion.createFrameDrawnMessage
import com.belrevia.bto.lib.protocol.message.BluetoothMessage.Companion.createNakMessage
import com.belrevia.bto.lib.protocol.message.BluetoothMessage.Companion.createSensorMessage
import com.belrevia.bto.lib.protocol.message.BluetoothMessage.Companion.createStatusMessage
import com.belrevia.bto.lib.protocol.message.BluetoothMessage.Companion.createTestResultsMessage
import com.belrevia.bto.lib.protocol.message.BluetoothMessageType
import com.belrevia.bto.lib.protocol.message.MessageDataConverter
import com.belrevia.bto.lib.protocol.message.data.AckData
import com.belrevia.bto.lib.protocol.message.data.AlertData
import com.belrevia.bto.lib.protocol.message.data.AudioData
import com.belrevia.bto.lib.protocol.message.data.AudioStartData
import com.belrevia.bto.lib.protocol.message.data.ButtonData
import com.belrevia.bto.lib.protocol.message.data.ConfigurationData
import com.belrevia.bto.lib.protocol.message.data.ConfigureData
import com.belrevia.bto.lib.protocol.message.data.ConnectData
import com.belrevia.bto.lib.protocol.message.data.ConnectedData
import com.belrevia.bto.lib.protocol.message.data.FrameData
import com.belrevia.bto.lib.protocol.message.data.FrameDrawnData
import com.belrevia.bto.lib.protocol.message.data.NakData
import com.belrevia.bto.lib.protocol.message.data.Sensor
import com.belrevia.bto.lib.protocol.message.data.SensorData
import com.belrevia.bto.lib.protocol.message.data.SensorOfInterest
import com.belrevia.bto.lib.protocol.message.data.StatusData
import com.belrevia.bto.lib.protocol.message.data.TestResultsData
import com.belrevia.bto.lib.protocol.message.data.VariableValue
import com.belrevia.bto.lib.protocol.timetracking.MessageTimeTracker
import com.belrevia.bto.lib.protocol.validation.BluetoothMessageValidator
import com.belrevia.bto.lib.protocol.validation.ValidationResult
import com.belrevia.toozglass.BuildConfig
import com.belrevia.toozglass.audio.AudioConfig
import timber.log.Timber

class BluetoothMessageManager(
    private val bluetoothMessageListener: BluetoothMessageListener,
    private val messageTimeTracker: MessageTimeTracker,
    private val bluetooth: Bluetooth,
    private val bluetoothMessageValidator: BluetoothMessageValidator
) : MessageTimeTracker.Listener, Bluetooth.Listener {

    /**
     * Subscribes to the tracker so onMessageTimeOuted is called for sent messages that got no ACK
     * or NAK in time.
     */
    init {
        messageTimeTracker.addListener(this)
    }

    /**
     * After logging, the device returns to listening for an incoming connection with this object
     * as listener again.
     */
    override fun onConnectionError(deviceAddress: String?, description: String) {
        Timber.e(description)
        listen()
    }

    override fun onConnectionStateChanged(newState: ConnectionState) {
        when (newState) {
            is ConnectionState.Disconnected -> {
                bluetoothMessageListener.onDeviceDisconnected()
            }
            is ConnectionState.Connected -> {
                bluetoothMessageListener.onDeviceConnected(newState.remoteDevice.name, newState.remoteDevice.address)
            }
        }
    }

    /**
     * A timeout is only logged; the message is not resent and the listener is not told.
     */
    override fun onMessageTimeOuted(messageId: Int) {
        Timber.d("Message timeout, message id: $messageId")
    }

    override fun onBluetoothMessageReceived(message: BluetoothMessage) {
        // ACK and NAK skip validation and are never acknowledged themselves, otherwise each
        // acknowledgement would trigger another one in an endless exchange.
        if (message.messageType == BluetoothMessageType.ACK.code || message.messageType == BluetoothMessageType.NAK.code) {
            handleReceivedBluetoothMessage(message)
        } else {
            when (val result = bluetoothMessageValidator.validate(message)) {
                is ValidationResult.Valid -> {
                    // The ACK carries the incoming message's id and goes out before handling, so
                    // it is sent even if the handler throws; sendMessage validates it once more.
                    sendMessage(createAckMessage(AckData(message.messageId)))
                    handleReceivedBluetoothMessage(message)
                }
                is ValidationResult.Invalid -> {
                    // An invalid message gets a NAK with the validator's error code and is not
                    // handled further.
                    val nakData = NakData(message.messageId)
                    nakData.errCode = result.code

                    sendMessage(createNakMessage(nakData))
                }
            }
        }
    }

    /**
     * Decodes the message body through MessageDataConverter and dispatches on the type code; each
     * cast assumes the converter returns the data class matching that type.
     */
    private fun handleReceivedBluetoothMessage(message: BluetoothMessage) {
        val messageId = message.messageId
        val messageType = message.messageType

        when (messageType) {
            BluetoothMessageType.ACK.code -> {
                Timber.d("ACK RECEIVED $messageId")
                val ackData = MessageDataConverter.fromBluetoothMessage(message) as AckData
                // The tracked id is msgId inside the body, not the ACK's own id: if message 7 was
                // sent and registered, the peer's ACK carries msgId 7 and unRegisterMessage(7)
                // stops its timer.
                messageTimeTracker.unRegisterMessage(ackData.msgId)
            }
            BluetoothMessageType.NAK.code -> {
                val nakData = MessageDataConverter.fromBluetoothMessage(message) as NakData
                // A NAK ends tracking the same way as an ACK; nothing is resent here.
                messageTimeTracker.unRegisterMessage(nakData.msgId)
            }
            BluetoothMessageType.CONNECT.code -> {
                val connectData = MessageDataConverter.fromBluetoothMessage(message) as ConnectData
                bluetoothMessageListener.onConnectionRequestReceived(connectData.version, connectData.time)
            }
            BluetoothMessageType.DISCONNECT.code -> {
                bluetoothMessageListener.onDisconnectionRequestReceived()
            }

            BluetoothMessageType.CONFIG_REQ.code -> {
                bluetoothMessageListener.onConfigurationRequestReceived()
            }

            BluetoothMessageType.CONFIGURE.code -> {
                val configureData = MessageDataConverter.fromBluetoothMessage(message) as ConfigureData
                bluetoothMessageListener.onConfigureReceived(configureData)
            }

            BluetoothMessageType.FRAME.code -> {
                val frameData = MessageDataConverter.fromBluetoothMessage(message) as FrameData
                val frameFormat = frameData.format

                // Frames in any other format are ignored here, though they were already
                // acknowledged.
                when (FrameFormat.fromValue(frameFormat)) {
                    FrameFormat.JPEG -> {
                        // The image bytes are passed as the raw payloadData of the message, not
                        // taken from the decoded frame data.
                        bluetoothMessageListener.onFrameReceived(frameData.frameId, frameData.x, frameData.y, frameData.overlay, frameData.timeToLive, frameData.upscaling, frameData.important, message.payloadData)
                    }
                    else -> {
                    }
                }
            }

            BluetoothMessageType.STATUS_REQ.code -> {
                bluetoothMessageListener.onStatusRequestReceived()
            }

            BluetoothMessageType.AUDIO_START.code -> {
                val audioStartData = MessageDataConverter.fromBluetoothMessage(message) as AudioStartData
                bluetoothMessageListener.onAudioStartRequestReceived(audioStartData.sourceApp, audioStartData.maxDuration)
            }

            BluetoothMessageType.AUDIO_STOP.code -> {
                bluetoothMessageListener.onAudioStopRequestReceived()
            }

            BluetoothMessageType.HOME_SCREEN.code -> {
                bluetoothMessageListener.onHomeScreenRequestReceived()
            }

            // The reply is sent straight through the transport, bypassing sendMessage, so it is
            // neither validated nor registered for a timeout.
            BluetoothMessageType.TEST.code -> {
                val testResultsData = TestResultsData("")
                val testResultsMessage = createTestResultsMessage(testResultsData)
                bluetooth.sendBluetoothMessage(testResultsMessage)
            }

            else -> {
                // Unknown types have already passed validation and been acknowledged before they
                // reach this branch.
                Timber.d("Unknown message type ${message.messageType}")
            }

        }
    }

    fun sendDisconnectedMessage() {
        sendMessage(createDisconnectedMessage())
    }

    /**
     * The connected reply carries a fixed device string, the app's version code as text, the
     * Android Build.ID and the given battery level.
     */
    fun sendConnectedMessage(
        currentBatteryLevel: Int
    ) {
        val version = BuildConfig.VERSION_CODE.toString()
        val build = Build.ID
        val connectedData = ConnectedData("emulator", version, build, currentBatteryLevel)

        sendMessage(createConnectedMessage(connectedData))
    }

    fun sendConfiguration(
        time: String,
        brightness: Int,
        autoBrightness: Boolean,
        sois: Set<SensorOfInterest>,
        variables: Set<VariableValue>
    ) {
        // ConfigurationData is built empty and filled by property, so every field must be set here
        // before the message is created.
        val configurationData = ConfigurationData()
        configurationData.time = time
        configurationData.brightness = brightness
        configurationData.autoBrightness = autoBrightness
        configurationData.sois = sois
        configurationData.variables = variables

        sendMessage(createConfigurationMessage(configurationData))
    }

    fun sendSensorData(sensors: List<Sensor>) {
        val sensorData = SensorData(sensors)
        sendMessage(createSensorMessage(sensorData))
    }

    fun sendAlert(alertData: AlertData) {
        sendMessage(createAlertMessage(alertData))
    }

    fun sendButtonEvent(buttonCode: Int) {
        val buttonData = ButtonData(buttonCode)
        sendMessage(createButtonMessage(buttonData))
    }

    fun sendStatus(model: String, firmware: String, serial: String, time: String, batteryLevel: Int, frameId: Int) {
        val statusData = StatusData(model, serial, firmware, time, batteryLevel, frameId)
        sendMessage(createStatusMessage(statusData))
    }

    fun sendFrameDrawn(frameId: Int, time: String) {
        val frameDrawnData = FrameDrawnData(frameId, time)
        sendMessage(createFrameDrawnMessage(frameDrawnData))
    }

    /**
     * Each audio chunk becomes one message whose format is taken from AudioConfig, so the receiver
     * can read the raw PCM bytes with the same sample rate and channel setup used for recording.
     */
    fun sendAudioMessage(location: String, chunkId: Int, byteArray: ByteArray) {
        val audioData = AudioData(0, location, chunkId)
        audioData.payload = byteArray
        audioData.format = AudioConfig.AUDIO_FORMAT

        sendMessage(createAudioMessage(audioData))
    }

    /**
     * Every outgoing message except the TEST reply goes through here; validation happens before
     * sending so a malformed message never reaches the transport.
     */
    private fun sendMessage(bluetoothMessage: BluetoothMessage) {

        when (bluetoothMessageValidator.validate(bluetoothMessage)) {
            is ValidationResult.Valid -> {
                bluetooth.sendBluetoothMessage(bluetoothMessage)

                // Only messages the peer will acknowledge are tracked; a tracked ACK or NAK would
                // never get a reply and would always time out.
                if (bluetoothMessage.messageType != BluetoothMessageType.ACK.code &&
                    bluetoothMessage.messageType != BluetoothMessageType.NAK.code
                ) {
                    messageTimeTracker.registerMessage(bluetoothMessage.messageId)
                }
            }
            else -> {
                // An invalid message is dropped without sending or tracking, and only the listener
                // is told.
                bluetoothMessageListener.onMessageValidationFailed()
            }
        }

    }

    /**
     * Opens an outgoing connection to the given address with this object receiving connection and
     * message callbacks.
     */
    fun connect(address: String) {
        bluetooth.connect(address, this)
    }

    fun disconnect() {
        bluetooth.disconnect()
    }

    /**
     * Waits for an incoming connection with this object as listener; onConnectionError also calls
     * this to resume waiting.
     */
    fun listen() {
        bluetooth.listen(this)
    }

    /**
     * Reads the transport's current state each call rather than caching the last state change.
     */
    fun isConnected(): Boolean {
        return when (bluetooth.connectionState) {
            is ConnectionState.Connected -> {
                true
            }
            is ConnectionState.Disconnected -> {
                false
            }
        }
    }
}
