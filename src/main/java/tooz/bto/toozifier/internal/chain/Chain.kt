/*
 * Base of a chain of responsibility. Each incoming service message enters through the first link's
 * handleMessage, and a link that does not claim it passes it to nextInChain until one does or the
 * chain ends. The connection and the glasses listeners are pushed down the chain from the link
 * they are set on. For that reason nextInChain must be set before messageManager, or later links
 * never receive the connection.
 */
package tooz.bto.toozifier.internal.chain

import android.os.RemoteException
import timber.log.Timber
import tooz.bto.common.ToozServiceMessage
import tooz.bto.toozifier.GlassesListener
import tooz.bto.toozifier.internal.ToozServiceConnection
import tooz.bto.toozifier.internal.util.ConcurrentHashSet

internal abstract class Chain {

    var messageManager: ToozServiceConnection? = null
        set(value) {
            field = value
            nextInChain?.messageManager = value
        }

    var nextInChain: Chain? = null

    protected val glassesListeners = ConcurrentHashSet<GlassesListener>()

    open fun addGlassesListener(glassesListener: GlassesListener) {
        glassesListeners.add(glassesListener)

        nextInChain?.addGlassesListener(glassesListener)
    }

    open fun removeGlassesListener(glassesListener: GlassesListener): Boolean {
        val isRemoved = glassesListeners.remove(glassesListener)

        // Removal runs on every link even after a match; the result is true if any link held the
        // listener.
        return nextInChain?.removeGlassesListener(glassesListener) == true || isRemoved
    }

    fun handleMessage(commonMessage: ToozServiceMessage) {
        if (!handle(commonMessage)) {
            sendToNext(commonMessage)
        }
    }

    /**
     * @return true if handled
     */
    protected abstract fun handle(commonMessage: ToozServiceMessage): Boolean

    private fun sendToNext(commonMessage: ToozServiceMessage) {
        nextInChain?.handleMessage(commonMessage)
    }

    /**
     * Returns false both when no connection is set and when the call throws RemoteException, which
     * is only logged.
     */
    protected fun sendMessage(message: ToozServiceMessage): Boolean {
        var isSent = false

        messageManager?.let { connection ->
            try {
                connection.sendMessage(message)
                isSent = true
            } catch (e: RemoteException) {
                Timber.e(e)
            }
        }

        return isSent
    }

    protected abstract fun removeListeners()

    /**
     * Clears the base glasses set, then the subclass's own listeners through removeListeners, then
     * repeats on the next link.
     */
    fun clearListeners() {
        for (glassesListener in glassesListeners) {
            glassesListeners.remove(glassesListener)
        }

        removeListeners()

        nextInChain?.clearListeners()
    }
}
