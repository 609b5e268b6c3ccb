/*
 * Contract of the library's entry point. An app registers at the glasses' service under a name,
 * then sends frames, card prompt and focus views, sensor subscriptions, audio starts and stops,
 * and feature URIs. Results come back through the listeners added with addListener rather than as
 * return values. isRegistered, state and isSubscribedToAudio expose what is known so far. The
 * frame and card methods declare IOException, so callers must handle it.
 */
package tooz.bto.toozifier

import android.content.Context
import android.graphics.Bitmap
import android.util.Pair
import android.view.View

import java.io.IOException
import java.net.URI

import tooz.bto.toozifier.registration.RegistrationListener
import tooz.bto.toozifier.sensors.Sensor

/**
 * Entry of the library: registers an app at the glasses' system service and sends it frames,
 * cards, sensor, audio and feature requests; results arrive at the added listeners.
 */
interface Toozifier
{
    val isRegistered: Boolean

    val state: ToozerState

    val isSubscribedToAudio: Boolean

    fun addListener(listener: ToozifierListener)

    fun removeListener(listener: ToozifierListener): Boolean

    fun register(context: Context, appName: String, registrationListener: RegistrationListener, cardColor: Int): Boolean

    fun register(context: Context, appName: String, registrationListener: RegistrationListener): Boolean

    fun deregister()

    @Throws(IOException::class)
    fun sendFrame(view: View)

    @Throws(IOException::class)
    fun sendFrame(view: View, timeToLive: Long)

    @Throws(IOException::class)
    fun sendFrame(bitmap: Bitmap, timeToLive: Long)

    @Throws(IOException::class)
    fun updateCard(promptView: View, focusView: View, timeToLive: Long)

    // Same as the View overload above, but takes ready-made bitmaps for the prompt and focus
    // parts.
    @Throws(IOException::class)
    fun updateCard(promptView: Bitmap, focusView: Bitmap, timeToLive: Long)

    fun requestPrompt()

    fun removeCard()

    // Takes any number of sensor pairs in one call; the deregister method below takes bare
    // sensors.
    fun registerForSensorData(vararg sensors: Pair<Sensor, Int>)

    fun deregisterFromSensorData(vararg sensors: Sensor)

    fun startAudio(maxDuration: Int)

    fun stopAudio()

    fun runFeature(uri: URI)
}
