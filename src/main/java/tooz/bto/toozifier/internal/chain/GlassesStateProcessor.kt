package tooz.bto.toozifier.internal.chain

import tooz.bto.common.ToozServiceMessage
import tooz.bto.common.ToozServiceMessageType
import tooz.bto.toozifier.GlassesListener
import tooz.bto.toozifier.GlassesState
import tooz.bto.toozifier.GlassesStateListener
import tooz.bto.toozifier.internal.util.ConcurrentHashSet

/**
 * Handles all incoming and outgoing service messages concerning the state of the glasses themselves.
 */
internal class GlassesStateProcessor : Chain() {

    private val glassesStateListeners = ConcurrentHashSet<GlassesStateListener>()

    override fun addGlassesListener(glassesListener: GlassesListener) {
        // Throws ClassCastException unless the listener also implements GlassesStateListener.
        addGlassesStateListener(glassesListener as GlassesStateListener)
        super.addGlassesListener(glassesListener)
    }

    override fun removeGlassesListener(glassesListener: GlassesListener): Boolean {
        val isRemoved = removeGlassesStateListener(glassesListener as GlassesStateListener)
        return super.removeGlassesListener(glassesListener) || isRemoved
    }

    /**
     * @param glassesStateListener Set the [GlassesStateListener] to be notified about any state related events.
     */
    fun addGlassesStateListener(glassesStateListener: GlassesStateListener) {
        glassesStateListeners.add(glassesStateListener)
    }

    /**
     * @param glassesStateListener Remove the [GlassesStateListener] to not be notified anymore about any state related events.
     */
    fun removeGlassesStateListener(glassesStateListener: GlassesStateListener): Boolean {
        return glassesStateListeners.remove(glassesStateListener)
    }

    /**
     * Remove all listeners that have been added.
     */
    override fun removeListeners() {
        // Relies on the concurrent set allowing removal during its own iteration.
        glassesStateListeners.forEach { glassesStateListeners.remove(it) }
    }

    override fun handle(commonMessage: ToozServiceMessage): Boolean {
        return when (commonMessage.messageType) {
            ToozServiceMessageType.TOOZOS_GLASSES_STATE -> {
                handleGlassesStateMessage(commonMessage as ToozServiceMessage.GlassesState.StateChange)
                true
            }
            else -> false
        }
    }

    private fun handleGlassesStateMessage(message: ToozServiceMessage.GlassesState.StateChange) {
        // The raw code is converted before notifying, so every listener receives the same
        // GlassesState value.
        val state = GlassesState.fromCode(message.glassesState)
        glassesStateListeners.forEach { it.onGlassesStateChange(state) }
        // The ack follows the listener calls and its send result is ignored.
        sendMessage(ToozServiceMessage.GlassesState.StateChangeAck())
    }

}
