/*
 * Tracks connection, control, glasses and card state by acting as both a glasses listener and a
 * card listener, and answers ToozerState queries from those fields. Every glasses callback except
 * the register and deregister results marks the connection CONNECTED, and nothing here sets it
 * back to NOT_CONNECTED. Control moves between IN_CONTROL, INTERRUPTED and NOT_IN_CONTROL as
 * control events arrive, and the card position is stored as reported. Until any callback arrives,
 * queries report not connected, not in control, OFFLINE and a centred card.
 */
package tooz.bto.toozifier.impl

import tooz.bto.toozifier.CardListener
import tooz.bto.toozifier.CardPosition
import tooz.bto.toozifier.EventCause
import tooz.bto.toozifier.GlassesListener
import tooz.bto.toozifier.GlassesState
import tooz.bto.toozifier.ToozerState
import tooz.bto.toozifier.button.Button
import tooz.bto.toozifier.error.ErrorCause

class ToozerStateImpl : ToozerState, GlassesListener, CardListener
{
    private var controlState: ControlState = ControlState.NOT_IN_CONTROL
    private var connectionState: ConnectionState = ConnectionState.NOT_CONNECTED
    private var glassesState: GlassesState = GlassesState.OFFLINE
    override var cardPosition: CardPosition = CardPosition.CENTER

    // Only ONLINE counts as controllable; a state can be reachable without being controllable.
    override fun isControllable() =
            this.glassesState in arrayOf(GlassesState.ONLINE)

    // Interrupted control still counts as held, so while INTERRUPTED both isInControl and
    // isControlPaused return true.
    override fun isInControl() =
            (this.controlState == ControlState.IN_CONTROL
                    || this.controlState == ControlState.INTERRUPTED)

    override fun isControlPaused(): Boolean
    {
        return controlState == ControlState.INTERRUPTED
    }

    override fun isConnected() = (this.connectionState == ConnectionState.CONNECTED)

    // Any state but UNKNOWN and OFFLINE counts as reachable, for example ONLINE.
    override fun isReachable() = !(this.glassesState in arrayOf(GlassesState.UNKNOWN, GlassesState.OFFLINE))

    private fun setControl(state: ControlState)
    {
        controlState = state
    }

    private fun setConnection(state: ConnectionState)
    {
        connectionState = state
    }

    // Receiving a state change proves a link, so the connection is marked even when the new state
    // is OFFLINE; isConnected is then true while isReachable is false.
    override fun onGlassesStateChange(glassesState: GlassesState)
    {
        setConnection(ConnectionState.CONNECTED)
        this.glassesState = glassesState
    }

    override fun onControlGained()
    {
        setConnection(ConnectionState.CONNECTED)
        setControl(ControlState.IN_CONTROL)
    }

    // An error drops control exactly as a loss does.
    override fun onControlError(errorCause: ErrorCause)
    {
        setConnection(ConnectionState.CONNECTED)
        setControl(ControlState.NOT_IN_CONTROL)
    }

    override fun onControlLost()
    {
        setConnection(ConnectionState.CONNECTED)
        setControl(ControlState.NOT_IN_CONTROL)
    }

    // The duration is not kept; the state stays INTERRUPTED until a gained, lost or error event
    // replaces it.
    override fun onControlInterrupted(duration: Long)
    {
        setConnection(ConnectionState.CONNECTED)
        setControl(ControlState.INTERRUPTED)
    }

    // Frame and button events only refresh the connection flag and leave control untouched.
    override fun onFrameReceived(frameId: Int)
    {
        setConnection(ConnectionState.CONNECTED)
    }

    override fun onFrameDisplayed(frameId: Int, delay: Long)
    {
        setConnection(ConnectionState.CONNECTED)
    }

    override fun onFrameError(frameId: Int, errorCause: ErrorCause)
    {
        setConnection(ConnectionState.CONNECTED)
    }

    override fun onButtonEvent(button: Button)
    {
        setConnection(ConnectionState.CONNECTED)
    }

    // Register and deregister results change no state.
    override fun onRegisterSuccess() = Unit

    override fun onRegisterFailure(errorCause: ErrorCause) = Unit

    override fun onDeregisterSuccess() = Unit

    override fun onDeregisterFailure(errorCause: ErrorCause) = Unit

    // The only card callback that updates state; the other card events are ignored.
    override fun cardPositionChanged(cardPosition: CardPosition)
    {
        this.cardPosition = cardPosition
    }

    override fun cardUpdatedSuccessfully()
    {
    }

    override fun cardUpdateFailed(eventCause: EventCause)
    {
    }

    override fun cardGoingToFrontSlot()
    {
    }

    override fun cardRemovedSuccessfully()
    {
    }

    override fun cardRemoveFailed(eventCause: EventCause)
    {
    }

    protected enum class ControlState
    {
        IN_CONTROL,
        NOT_IN_CONTROL,
        INTERRUPTED,
    }

    protected enum class ConnectionState
    {
        CONNECTED,
        NOT_CONNECTED,
    }
}
