/*
 * Open NotificationListener that ignores both the error and the displayed callback by default.
 */
package tooz.bto.toozifier.impl

import tooz.bto.toozifier.NotificationListener
import tooz.bto.toozifier.error.ErrorCause

open class SimpleNotificationListener : NotificationListener
{
    override fun onNotificationError(errorCause: ErrorCause)
    {
    }

    override fun notificationDisplayed()
    {
    }
}
