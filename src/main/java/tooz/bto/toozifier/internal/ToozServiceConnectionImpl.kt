/*
 * Binds to a fixed service component through the app context, wraps the returned binder in a
 * Messenger, and exchanges Messages carrying JSON with it. Each outgoing message carries
 * clientMessenger as replyTo, so the service's replies reach IncomingMessageHandler, which
 * forwards them to the same listener that gets the connect and loss callbacks. sendMessage only
 * has an effect after connect has run and onServiceConnected has been called.
 */
package tooz.bto.toozifier.internal

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import timber.log.Timber
import tooz.bto.common.ToozServiceMessage

internal class ToozServiceConnectionImpl(
    private val appContext: Context,
    private val listener: ToozServiceConnectionListener
) : ToozServiceConnection {

    /**
     * Built once per instance, so its Handler binds to the Looper of the thread that constructs
     * this object.
     */
    private val clientMessenger = Messenger(IncomingMessageHandler(listener))
    private var serviceMessenger: Messenger? = null

    /**
     * Returns bindService's result; true only means the bind was requested, and the connection
     * itself arrives later through onServiceConnected.
     */
    override fun connect() = Intent().apply {
        component = ComponentName.createRelative(
            "com.belrevia.bto.toozos",
            "com.belrevia.bto.toozos.service.ServiceCore"
        )
    }.let { serviceIntent ->
        appContext.bindService(
            serviceIntent, this, Context.BIND_AUTO_CREATE
        )
    }

    override fun disconnect() {
        try {
            // Unbinding when not bound throws; the exception is logged rather than passed to the
            // caller.
            appContext.unbindService(this)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    @Throws(RemoteException::class)
    override fun sendMessage(commonMessage: ToozServiceMessage) {
        val message = Message().apply {
            what = commonMessage.messageType
            data = Bundle().apply {
                // The key must match the one IncomingMessageHandler reads.
                putString("extra_json", commonMessage.toJson())
            }
            replyTo = clientMessenger
        }

        // Before onServiceConnected, or after onServiceDisconnected, the messenger is null and the
        // message is dropped without error.
        serviceMessenger?.send(message)
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        serviceMessenger = Messenger(service)
        listener.onConnectionSuccessful()
    }

    /**
     * Android calls this when the service's process goes away, not after unbindService, so
     * disconnect does not trigger onConnectionLost.
     */
    override fun onServiceDisconnected(name: ComponentName?) {
        serviceMessenger = null
        listener.onConnectionLost()
    }
}
