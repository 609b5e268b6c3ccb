/*
 * No-op ButtonEventListener, left open so subclasses override onButtonEvent.
 */
package tooz.bto.toozifier.button

open class SimpleButtonEventListener : ButtonEventListener {
    override fun onButtonEvent(button: Button) = Unit
}
