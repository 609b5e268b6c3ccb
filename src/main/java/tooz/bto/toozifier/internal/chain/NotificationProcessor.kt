package tooz.bto.toozifier.internal.chain

import timber.log.Timber

import tooz.bto.common.ToozServiceMessage
import tooz.bto.common.ToozServiceMessageType
import tooz.bto.toozifier.NotificationListener
import tooz.bto.toozifier.internal.util.ConcurrentHashSet

/**
 * Handles all incoming and outgoing service messages concerning the displaying of notifications.
 */
internal class NotificationProcessor : Chain() {

    /**
     * All registered [NotificationListener]s. These will be notified about any notification related events.
     */
    private var notificationListeners = ConcurrentHashSet<NotificationListener>()

    /**
     * @param notificationListener Set the [NotificationListener] to be notified about any notification related events.
     */
    fun addNotificationListener(notificationListener: NotificationListener) {
        notificationListeners.add(notificationListener)
    }

    /**
     * @param notificationListener Remove the [NotificationListener] to not be notified anymore about any notification related events.
     */
    fun removeNotificationListener(notificationListener: NotificationListener): Boolean {
        return notificationListeners.remove(notificationListener)
    }

    /**
     * Remove all listeners that have been added.
     */
    override fun removeListeners() {
        // Relies on the concurrent set allowing removal during its own iteration.
        notificationListeners.forEach { notificationListeners.remove(it) }
    }

    override fun handle(commonMessage: ToozServiceMessage): Boolean {
        return when (commonMessage.messageType) {
            // Both CP_NOTIFICATION_DISPLAY results are consumed here, so later chain members never
            // see them, even though their handlers do nothing.
            ToozServiceMessageType.CP_NOTIFICATION_DISPLAY_SUCCESS -> {
                handleSendNotificationSuccessMessage()
                true
            }

            ToozServiceMessageType.CP_NOTIFICATION_DISPLAY_FAILURE -> {
                handleSendNotificationFailureMessage()
                true
            }

            ToozServiceMessageType.TOOZOS_NOTIFICATION_DISPLAYED -> {
                handleNotificationDisplayedMessage()
                true
            }

            else -> false
        }
    }

    private fun handleSendNotificationSuccessMessage() {

    }

    private fun handleSendNotificationFailureMessage() {

    }

    private fun handleNotificationDisplayedMessage() {
        Timber.d("Notification displayed successfully")
        // Only the displayed event reaches listeners; the send success and failure results do not.
        notificationListeners.forEach { it.notificationDisplayed() }
    }

}
