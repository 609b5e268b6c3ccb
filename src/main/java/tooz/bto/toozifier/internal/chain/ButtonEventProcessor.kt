/*
 * Forwards button presses from the service to ButtonEventListeners and claims only
 * OS_BUTTON_EVENT, leaving every other message type to the next link. A glasses listener is
 * registered both here, as a button listener, and in the base Chain set, which passes it on down
 * the chain.
 */
package tooz.bto.toozifier.internal.chain

import timber.log.Timber
import tooz.bto.common.ToozServiceMessage
import tooz.bto.common.ToozServiceMessageType
import tooz.bto.toozifier.GlassesListener
import tooz.bto.toozifier.button.ButtonEventListener
import tooz.bto.toozifier.internal.util.ConcurrentHashSet

internal class ButtonEventProcessor : Chain() {

    private val buttonEventListeners = ConcurrentHashSet<ButtonEventListener>()

    /**
     * The cast means the GlassesListener passed here must also be a ButtonEventListener; otherwise
     * it throws ClassCastException before anything is registered.
     */
    override fun addGlassesListener(glassesListener: GlassesListener) {
        addButtonEventListener(glassesListener as ButtonEventListener)
        super.addGlassesListener(glassesListener)
    }

    /**
     * Removal is attempted in both sets before returning. The result is true if the listener was
     * found here or on any later link.
     */
    override fun removeGlassesListener(glassesListener: GlassesListener): Boolean {
        val isRemoved = removeButtonEventListener(glassesListener as ButtonEventListener)
        return super.removeGlassesListener(glassesListener) || isRemoved
    }

    override fun removeListeners() {
        for (buttonEventListener in buttonEventListeners) {
            buttonEventListeners.remove(buttonEventListener)
        }
    }

    fun addButtonEventListener(buttonEventListener: ButtonEventListener) {
        buttonEventListeners.add(buttonEventListener)
    }

    fun removeButtonEventListener(buttonEventListener: ButtonEventListener): Boolean {
        return buttonEventListeners.remove(buttonEventListener)
    }

    override fun handle(commonMessage: ToozServiceMessage): Boolean {
        val messageType = commonMessage.messageType

        return when (messageType) {
            ToozServiceMessageType.OS_BUTTON_EVENT -> {
                handleButtonEventMessage(commonMessage as ToozServiceMessage.Button.Event)
                true
            }
            else -> false
        }
    }

    private fun handleButtonEventMessage(message: ToozServiceMessage.Button.Event) {
        Timber.d("Button was pressed: ${message.buttonCode.name}")
        for (listener in buttonEventListeners) {
            listener.onButtonEvent(message.buttonCode)
        }
    }
}
