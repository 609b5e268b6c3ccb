package tooz.bto.toozifier.control

import tooz.bto.toozifier.ToozifierListener
import tooz.bto.toozifier.error.ErrorCause

/**
 * Registered listener to fire when control gained/lost etc
 */
interface GlassesControlListener : ToozifierListener {

    /**
     * This function gets triggered when smartphone control of the glasses was granted
     */
    fun onControlGained()

    /**
     * This function gets triggered when the control of the glasses is lost
     */
    fun onControlLost()

    /**
     * This function gets triggered when control of the glasses is interrupted
     * @param duration duration of the control interruption
     */
    fun onControlInterrupted(duration: Long)

    /**
     * This function gets triggered when
     * a particular error occurs
     * @param errorCause cause of the error
     */
    fun onControlError(errorCause: ErrorCause)
}
