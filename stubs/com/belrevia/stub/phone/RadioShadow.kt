package com.belrevia.stub.phone

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothServerSocket

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowBluetoothAdapter

/**
 * Stand-in for the radio between the emulator and the companion phone: Robolectric's Bluetooth
 * adapter, which also keeps each RFCOMM server socket the emulator opens so that [CompanionPhone]
 * can connect to it. Use it with `@Config(shadows = [RadioShadow::class])`.
 */
@Implements(BluetoothAdapter::class)
class RadioShadow : ShadowBluetoothAdapter() {

    /**
     * Unlike Android, also keeps each server socket for CompanionPhone to find.
     */
    @Implementation
    override fun listenUsingRfcommWithServiceRecord(name: String, uuid: UUID): BluetoothServerSocket =
        super.listenUsingRfcommWithServiceRecord(name, uuid).also { listening[uuid] = it }

    companion object {
        val listening = ConcurrentHashMap<UUID, BluetoothServerSocket>()
    }
}
