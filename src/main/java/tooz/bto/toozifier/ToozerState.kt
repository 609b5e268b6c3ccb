package tooz.bto.toozifier

/**
 * What the library knows of the glasses, kept up to date from the service's events.
 */
interface ToozerState
{
    // Each query reflects the latest service event, so two successive calls may disagree.
    val cardPosition: CardPosition

    fun isControllable(): Boolean

    fun isInControl(): Boolean

    fun isControlPaused(): Boolean

    fun isConnected(): Boolean

    fun isReachable(): Boolean
}
