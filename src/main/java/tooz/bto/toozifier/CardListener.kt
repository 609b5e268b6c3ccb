package tooz.bto.toozifier

/**
 * Callbacks for the card of this app: update, remove and its position on the glasses.
 */
interface CardListener : ToozifierListener
{
    // Success and failure come as separate callbacks; only failures carry an EventCause.
    fun cardPositionChanged(cardPosition: CardPosition)

    fun cardGoingToFrontSlot()

    fun cardRemovedSuccessfully()

    fun cardRemoveFailed(eventCause: EventCause)

    fun cardUpdateFailed(eventCause: EventCause)

    fun cardUpdatedSuccessfully()
}
