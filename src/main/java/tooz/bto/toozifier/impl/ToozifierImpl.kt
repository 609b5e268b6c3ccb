/*
 * Wires a fixed set of message processors into one chain headed by the registration processor and
 * forwards each public call to the processor that owns that concern. register stores the caller's
 * package name, app name, context and card color, then opens a new service connection whose
 * listener registers with those stored values once the connection succeeds. Every message from the
 * service enters the chain at its head. Listeners are routed by interface type, so one object
 * implementing several listener interfaces ends up in several processors. An internal
 * ToozerStateImpl listens to glasses and card events and is exposed as state; deregister must
 * follow a register call, because it unwraps the stored package name.
 */
package tooz.bto.toozifier.impl

import android.content.Context
import android.graphics.Bitmap
import android.util.Pair
import android.view.View

import androidx.core.content.ContextCompat

import com.belrevia.bto.lib.R

import java.io.IOException
import java.net.URI

import timber.log.Timber

import tooz.bto.common.Constants
import tooz.bto.common.ToozServiceMessage
import tooz.bto.toozifier.CardListener
import tooz.bto.toozifier.GlassesListener
import tooz.bto.toozifier.GlassesStateListener
import tooz.bto.toozifier.NotificationListener
import tooz.bto.toozifier.ToozerState
import tooz.bto.toozifier.Toozifier
import tooz.bto.toozifier.ToozifierListener
import tooz.bto.toozifier.audio.AudioListener
import tooz.bto.toozifier.button.ButtonEventListener
import tooz.bto.toozifier.control.GlassesControlListener
import tooz.bto.toozifier.features.FeatureRequestListener
import tooz.bto.toozifier.features.FeatureRequestProcessor
import tooz.bto.toozifier.frame.FrameListener
import tooz.bto.toozifier.internal.ToozServiceConnection
import tooz.bto.toozifier.internal.ToozServiceConnectionImpl
import tooz.bto.toozifier.internal.ToozServiceConnectionListener
import tooz.bto.toozifier.internal.chain.AudioProcessor
import tooz.bto.toozifier.internal.chain.ButtonEventProcessor
import tooz.bto.toozifier.internal.chain.CardProcessor
import tooz.bto.toozifier.internal.chain.Chain
import tooz.bto.toozifier.internal.chain.FrameProcessor
import tooz.bto.toozifier.internal.chain.GlassesControlProcessor
import tooz.bto.toozifier.internal.chain.GlassesStateProcessor
import tooz.bto.toozifier.internal.chain.NotificationProcessor
import tooz.bto.toozifier.internal.chain.RegistrationProcessor
import tooz.bto.toozifier.internal.chain.SensorDataProcessor
import tooz.bto.toozifier.registration.RegistrationListener
import tooz.bto.toozifier.sensors.Sensor
import tooz.bto.toozifier.sensors.SensorDataListener

/**
 * Holds no connection until register is called; the processors are created once per instance and
 * kept across every later register call, which only swaps the connection.
 */
class ToozifierImpl : Toozifier {

    companion object {
        /**
         * Placeholder for appName until register overwrites it; connection callbacks can only
         * arrive after register has already set the real name.
         */
        private const val DEFAULT_APP_NAME = ""
    }

    /**
     * Null until register runs; afterwards set from the caller's value or from the library's
     * card_color resource, and passed unchanged to registrationProcessor.register on each
     * successful connection.
     */
    private var cardColor: Int? = null
    private var context: Context? = null
    /**
     * Current service connection: null before the first register call and replaced on each later
     * one. It is also handed to the chain head so the processors can send through it.
     */
    private var messageManager: ToozServiceConnection? = null
    private var appName = DEFAULT_APP_NAME
    /**
     * Taken from the registering Context; deregister unwraps it with !!, so calling deregister
     * before any register throws a NullPointerException.
     */
    private var packageName: String? = null

    /**
     * Registered in init as a glasses listener and a card listener, so the state returned by state
     * is updated without any caller listener.
     */
    private val toozerStateImpl = ToozerStateImpl()
    /**
     * Each processor handles one concern of the service traffic; the order of these declarations
     * has no effect, only the links set in constructChain decide message order.
     */
    private val registrationProcessor = RegistrationProcessor()
    private val frameProcessor = FrameProcessor()
    private val cardProcessor = CardProcessor()
    private val buttonEventProcessor = ButtonEventProcessor()
    private val glassesStateProcessor = GlassesStateProcessor()
    private val glassesControlProcessor = GlassesControlProcessor()
    private val sensorDataProcessor = SensorDataProcessor()
    private val audioProcessor = AudioProcessor()
    private val notificationProcessor = NotificationProcessor()
    private val featureRequestProcessor = FeatureRequestProcessor()

    /**
     * Entry point for incoming messages and for chain-wide settings such as glasses listeners and
     * the connection; because it is the registration processor, registration handling runs first
     * for every message.
     */
    private val chainHead: Chain = registrationProcessor

    /**
     * One instance serves every connection that register creates, so its callbacks always update
     * the same registrationProcessor.
     */
    private val messageManagerListener = object : ToozServiceConnectionListener {
        override fun onConnectionSuccessful() {
            // The state is set to CONNECTED before the registration is sent, so register runs with
            // the processor already marked connected.
            registrationProcessor.serviceState = RegistrationProcessor.ServiceState.CONNECTED
            registrationProcessor.register(packageName!!, appName, cardColor)
        }

        override fun onConnectionLost() {
            // Only the state changes; the stored package name, app name and color are kept, so any
            // later onConnectionSuccessful registers again with the same values.
            registrationProcessor.serviceState = RegistrationProcessor.ServiceState.CONNECTION_LOST
        }

        override fun onMessageReceived(commonMessage: ToozServiceMessage) {
            Timber.d("Message received, type: ${commonMessage.messageType}")
            // Every message starts at the registration processor; how far it travels down the
            // chain is decided by the processors themselves.
            chainHead.handleMessage(commonMessage)
        }
    }

    /**
     * Runs after the property initializers above, so all processors exist before they are linked
     * and before toozerStateImpl is attached.
     */
    init {
        constructChain()
        chainHead.addGlassesListener(toozerStateImpl)
        cardProcessor.addCardListener(toozerStateImpl)
    }

    override val isRegistered: Boolean
        get() = registrationProcessor.isRegistered()

    override val state: ToozerState
        get() = toozerStateImpl

    override val isSubscribedToAudio: Boolean
        get() = audioProcessor.isSubscribed

    /**
     * With these links a message visits registration, frame, card, glasses state, glasses control,
     * button event, notification, sensor data, audio and finally feature request. Inserting a
     * processor means changing the link before it and setting its own nextInChain.
     */
    private fun constructChain() {
        // The order in which the Processors are chained determines the order in which they handle
        // a message.
        registrationProcessor.nextInChain = frameProcessor
        frameProcessor.nextInChain = cardProcessor
        cardProcessor.nextInChain = glassesStateProcessor
        glassesStateProcessor.nextInChain = glassesControlProcessor
        glassesControlProcessor.nextInChain = buttonEventProcessor
        buttonEventProcessor.nextInChain = notificationProcessor
        notificationProcessor.nextInChain = sensorDataProcessor
        sensorDataProcessor.nextInChain = audioProcessor
        audioProcessor.nextInChain = featureRequestProcessor
    }

    // Add a listener which implements one or more Listener interfaces
    override fun addListener(listener: ToozifierListener) {
        // The checks are independent ifs rather than else-if, so a listener implementing both
        // CardListener and AudioListener is added to both cardProcessor and audioProcessor.
        if (listener is GlassesListener) {
            addGlassesListener(listener)
        }
        if (listener is RegistrationListener) {
            addRegistrationListener(listener)
        }
        if (listener is AudioListener) {
            addAudioListener(listener)
        }
        if (listener is SensorDataListener) {
            addSensorDataListener(listener)
        }
        if (listener is FrameListener) {
            addFrameListener(listener)
        }
        if (listener is CardListener) {
            addCardListener(listener)
        }
        if (listener is NotificationListener) {
            addNotificationListener(listener)
        }
        if (listener is GlassesStateListener) {
            addGlassesStateListener(listener)
        }
        if (listener is GlassesControlListener) {
            addGlassesControlListener(listener)
        }
        if (listener is ButtonEventListener) {
            addButtonEventListener(listener)
        }
        if (listener is FeatureRequestListener) {
            addFeatureRequestListener(listener)
        }
    }

    private fun addGlassesListener(glassesListener: GlassesListener) {
        // Glasses listeners are attached at the chain head rather than to a single processor, the
        // same way init attaches toozerStateImpl.
        chainHead.addGlassesListener(glassesListener)
    }

    private fun addRegistrationListener(registrationListener: RegistrationListener) {
        registrationProcessor.addRegistrationListener(registrationListener)
    }

    private fun addAudioListener(audioListener: AudioListener) {
        audioProcessor.addAudioListener(audioListener)
    }

    private fun addSensorDataListener(sensorDataListener: SensorDataListener) {
        sensorDataProcessor.addSensorDataListener(sensorDataListener)
    }

    private fun addFrameListener(frameListener: FrameListener) {
        frameProcessor.addFrameListener(frameListener)
    }

    private fun addCardListener(cardListener: CardListener) {
        cardProcessor.addCardListener(cardListener)
    }

    private fun addNotificationListener(notificationListener: NotificationListener) {
        notificationProcessor.addNotificationListener(notificationListener)
    }

    private fun addGlassesStateListener(glassesStateListener: GlassesStateListener) {
        glassesStateProcessor.addGlassesStateListener(glassesStateListener)
    }

    private fun addGlassesControlListener(glassesControlListener: GlassesControlListener) {
        glassesControlProcessor.addGlassesControlListener(glassesControlListener)
    }

    private fun addButtonEventListener(buttonEventListener: ButtonEventListener) {
        buttonEventProcessor.addButtonEventListener(buttonEventListener)
    }

    private fun addFeatureRequestListener(featureRequestListener: FeatureRequestListener) {
        featureRequestProcessor.addListener(featureRequestListener)
    }

    // Remove a listener that implements one or more Listener interfaces
    override fun removeListener(listener: ToozifierListener): Boolean {
        var isRemoved = false
        if (listener is GlassesListener) {
            // The removal call sits before the || so it always runs; with isRemoved first,
            // short-circuiting would skip every removal after the first success. For a listener
            // that is only in the audio list, the audio step turns isRemoved true and later steps
            // still run.
            isRemoved = removeGlassesListener(listener) || isRemoved
        }
        if (listener is RegistrationListener) {
            isRemoved = removeRegistrationListener(listener) || isRemoved
        }
        if (listener is AudioListener) {
            isRemoved = removeAudioListener(listener) || isRemoved
        }
        if (listener is SensorDataListener) {
            isRemoved = removeSensorDataListener(listener) || isRemoved
        }
        if (listener is FrameListener) {
            isRemoved = removeFrameListener(listener) || isRemoved
        }
        if (listener is CardListener) {
            isRemoved = removeCardListener(listener) || isRemoved
        }
        if (listener is NotificationListener) {
            isRemoved = removeNotificationListener(listener) || isRemoved
        }
        if (listener is GlassesStateListener) {
            isRemoved = removeGlassesStateListener(listener) || isRemoved
        }
        if (listener is GlassesControlListener) {
            isRemoved = removeGlassesControlListener(listener) || isRemoved
        }
        if (listener is ButtonEventListener) {
            isRemoved = removeButtonEventListener(listener) || isRemoved
        }
        if (listener is FeatureRequestListener) {
            isRemoved = removeFeatureRequestListener(listener) || isRemoved
        }
        // True when any of the listener's interfaces was registered and is now removed.
        return isRemoved
    }

    private fun removeGlassesListener(glassesListener: GlassesListener): Boolean {
        // Mirrors addGlassesListener by removing from the chain head.
        return chainHead.removeGlassesListener(glassesListener)
    }

    private fun removeRegistrationListener(registrationListener: RegistrationListener): Boolean {
        return registrationProcessor.removeRegistrationListener(registrationListener)
    }

    private fun removeAudioListener(audioListener: AudioListener): Boolean {
        return audioProcessor.removeAudioListener(audioListener)
    }

    private fun removeSensorDataListener(sensorDataListener: SensorDataListener): Boolean {
        return sensorDataProcessor.removeSensorDataListener(sensorDataListener)
    }

    private fun removeFrameListener(frameListener: FrameListener): Boolean {
        return frameProcessor.removeFrameListener(frameListener)
    }

    private fun removeCardListener(cardListener: CardListener): Boolean {
        return cardProcessor.removeCardListener(cardListener)
    }

    private fun removeNotificationListener(notificationListener: NotificationListener): Boolean {
        return notificationProcessor.removeNotificationListener(notificationListener)
    }

    private fun removeGlassesStateListener(glassesStateListener: GlassesStateListener): Boolean {
        return glassesStateProcessor.removeGlassesStateListener(glassesStateListener)
    }

    private fun removeGlassesControlListener(glassesControlListener: GlassesControlListener): Boolean {
        return glassesControlProcessor.removeGlassesControlListener(glassesControlListener)
    }

    private fun removeButtonEventListener(buttonEventListener: ButtonEventListener): Boolean {
        return buttonEventProcessor.removeButtonEventListener(buttonEventListener)
    }

    private fun removeFeatureRequestListener(featureRequestListener: FeatureRequestListener): Boolean {
        return featureRequestProcessor.removeListener(featureRequestListener)
    }

    override fun register(context: Context, appName: String, registrationListener: RegistrationListener, cardColor: Int): Boolean {
        // The registration listener is added before connecting, so it is already in place when
        // onConnectionSuccessful sends the registration.
        addRegistrationListener(registrationListener)
        return register(context, appName, cardColor)
    }

    override fun register(context: Context, appName: String, registrationListener: RegistrationListener): Boolean {
        // Without a caller color, the library's card_color resource is resolved against the
        // caller's context and passed on.
        val cardColor: Int = ContextCompat.getColor(context, R.color.card_color)
        return register(context, appName, registrationListener, cardColor)
    }

    /**
     * The registration is sent from onConnectionSuccessful, not here; the Boolean returned is only
     * the result of connect.
     */
    private fun register(context: Context, appName: String, cardColor: Int):Boolean {

        // These fields are set before the connection is created, so onConnectionSuccessful reads
        // the values of this call.
        this.packageName = context.getPackageName()
        this.appName = appName
        this.context = context
        this.cardColor = cardColor

        // Each call builds a new connection and replaces the previous reference, after the earlier
        // connection is disconnected.
        messageManager?.disconnect()
        messageManager = ToozServiceConnectionImpl(context, messageManagerListener)
        // The chain head receives the new connection before connect is called, so the processors
        // already reference it once messages can arrive.
        chainHead.messageManager = messageManager!!
        return messageManager!!.connect()
    }

    override fun deregister() {
        // Uses the package name from the most recent register; the connection itself is not
        // disconnected here.
        registrationProcessor.deregister(packageName!!)
    }

    @Throws(IOException::class)
    override fun sendFrame(view: View) {
        // Every sendFrame overload places the frame at position 0, 0; this one keeps it with
        // Constants.FRAME_TIME_TO_LIVE_FOREVER instead of a caller time.
        frameProcessor.sendFrame(0, 0, view, Constants.FRAME_TIME_TO_LIVE_FOREVER)
    }

    @Throws(IOException::class)
    override fun sendFrame(view: View, timeToLive: Long) {
        frameProcessor.sendFrame(0, 0, view, timeToLive)
    }

    @Throws(IOException::class)
    override fun sendFrame(bitmap: Bitmap, timeToLive: Long) {
        // Same as the View overloads but takes an already drawn Bitmap.
        frameProcessor.sendFrame(0, 0, bitmap, timeToLive)
    }

    @Throws(IOException::class)
    override fun updateCard(promptView: View, focusView: View, timeToLive: Long) {
        // The two overloads take either Views or Bitmaps for the prompt and focus images and pass
        // them with the time to live to cardProcessor unchanged.
        cardProcessor.updateCard(promptView, focusView, timeToLive)
    }

    @Throws(IOException::class)
    override fun updateCard(promptView: Bitmap, focusView: Bitmap, timeToLive: Long) {
        cardProcessor.updateCard(promptView, focusView, timeToLive)
    }

    override fun requestPrompt() {
        cardProcessor.requestPrompt()
    }

    override fun removeCard() {
        cardProcessor.removeCard()
    }

    override fun registerForSensorData(vararg sensors: Pair<Sensor, Int>) {
        // The spread into arrayOf copies the vararg into a new array for the processor; each
        // android.util.Pair couples a Sensor with an Int whose meaning is defined by
        // sensorDataProcessor.
        sensorDataProcessor.startReadingSensorData(arrayOf(*sensors))
    }

    override fun deregisterFromSensorData(vararg sensors: Sensor) {
        // Takes bare Sensors with no Int, unlike registerForSensorData, and copies them into a new
        // array the same way.
        sensorDataProcessor.stopReadingSensorData(arrayOf(*sensors))
    }

    override fun startAudio(maxDuration: Int) {
        // maxDuration is passed unchanged; its unit and limits are decided by audioProcessor.
        audioProcessor.subscribeToAudio(maxDuration)
    }

    override fun stopAudio() {
        audioProcessor.unsubscribeToAudio()
    }

    override fun runFeature(uri: URI) {
        // Feature requests go straight to featureRequestProcessor, the last processor in the
        // chain.
        featureRequestProcessor.runFeature(uri)
    }
}
