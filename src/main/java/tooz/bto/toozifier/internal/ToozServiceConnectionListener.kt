/*
 * Callbacks through which the connection reports binding, lost binding, and decoded service
 * messages.
 */
package tooz.bto.toozifier.internal

import tooz.bto.common.ToozServiceMessage

internal interface ToozServiceConnectionListener {

    fun onConnectionSuccessful()

    fun onConnectionLost()

    fun onMessageReceived(commonMessage: ToozServiceMessage)
}
