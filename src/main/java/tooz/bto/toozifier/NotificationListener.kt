/*
 * Callbacks for a notification's outcome: displayed, or failed with an ErrorCause.
 */
package tooz.bto.toozifier

import tooz.bto.toozifier.error.ErrorCause

interface NotificationListener : ToozifierListener
{
    fun onNotificationError(errorCause: ErrorCause)

    fun notificationDisplayed()
}
