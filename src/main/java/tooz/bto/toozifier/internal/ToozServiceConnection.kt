/*
 * Contract for binding to the service, unbinding, and sending messages; extending
 * ServiceConnection makes the implementation its own bind callback.
 */
package tooz.bto.toozifier.internal

import android.content.ServiceConnection
import android.os.RemoteException
import tooz.bto.common.ToozServiceMessage

internal interface ToozServiceConnection : ServiceConnection {

    fun connect(): Boolean

    fun disconnect()

    @Throws(RemoteException::class)
    fun sendMessage(commonMessage: ToozServiceMessage)
}
