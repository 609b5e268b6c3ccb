/*
 * Open CardListener with empty bodies for all six card callbacks; subclass it and override only
 * the card position, update or removal events of interest.
 */
package tooz.bto.toozifier.impl

import tooz.bto.toozifier.CardListener
import tooz.bto.toozifier.CardPosition
import tooz.bto.toozifier.EventCause

open class SimpleCardListener : CardListener
{
    override fun cardPositionChanged(cardPosition: CardPosition)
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

    override fun cardUpdateFailed(eventCause: EventCause)
    {
    }

    override fun cardUpdatedSuccessfully()
    {
    }
}
