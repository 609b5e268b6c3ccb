package tooz.bto.toozifier.button

import tooz.bto.toozifier.ToozifierListener

/**
 * Listener interface for handling button events from Tooz glasses.
 * Implement this interface to receive notifications when buttons are pressed.
 */
interface ButtonEventListener : ToozifierListener {
    
    /**
     * Called when a button event occurs on the Tooz glasses.
     * 
     * @param button The button action that occurred
     */
    fun onButtonEvent(button: Button)
}
