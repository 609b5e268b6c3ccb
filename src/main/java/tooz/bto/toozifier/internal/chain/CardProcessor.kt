/*
 * Drives the card shown on the glasses. updateCard, requestPrompt and removeCard turn app requests
 * into service messages, and handle maps the service's card replies and position events to
 * CardListener callbacks. Failures reach listeners in two ways: a message that cannot be sent at
 * all yields SERVICE_UNAVAILABLE immediately, while a failed response from the service yields
 * UNKNOWN. Every request carries the fixed id 0, so responses are not tied to a particular
 * request, and every listener hears every outcome.
 */
package tooz.bto.toozifier.internal.chain

import android.graphics.Bitmap
import android.view.View
import java.io.IOException
import timber.log.Timber
import tooz.bto.common.ToozServiceMessage
import tooz.bto.common.ToozServiceMessageType
import tooz.bto.toozifier.CardListener
import tooz.bto.toozifier.EventCause
import tooz.bto.toozifier.frame.FrameUtil
import tooz.bto.toozifier.internal.util.ConcurrentHashSet

internal class CardProcessor : Chain() {

    private val cardListeners = ConcurrentHashSet<CardListener>()

    fun addCardListener(cardListener: CardListener) {
        cardListeners.add(cardListener)
    }

    fun removeCardListener(cardListener: CardListener): Boolean {
        return cardListeners.remove(cardListener)
    }

    override fun removeListeners() {
        for (cardListener in cardListeners) {
            cardListeners.remove(cardListener)
        }
    }

    /**
     * Both frames are rendered to bytes by FrameUtil before sending. An IOException from that step
     * propagates to the caller, and no message is sent and no failure callback follows.
     */
    @Throws(IOException::class)
    fun updateCard(promptView: Bitmap, focusView: Bitmap, timeToLive: Long) {
        Timber.d("Update card")
        val message = ToozServiceMessage.Card.Update.Request(
            0,
            FrameUtil.getPromptFrameBytes(promptView),
            FrameUtil.getFocusFrameBytes(focusView),
            timeToLive
        )

        if (!sendMessage(message)) {
            for (listener in cardListeners) {
                listener.cardUpdateFailed(EventCause.SERVICE_UNAVAILABLE)
            }
        }
    }

    /**
     * Works like the Bitmap overload but renders from Views; timeToLive is passed through
     * unchanged.
     */
    @Throws(IOException::class)
    fun updateCard(promptView: View, focusView: View, timeToLive: Long) {
        Timber.d("Update card")
        val message = ToozServiceMessage.Card.Update.Request(
            0,
            FrameUtil.getPromptFrameBytes(promptView),
            FrameUtil.getFocusFrameBytes(focusView),
            timeToLive
        )

        if (!sendMessage(message)) {
            for (listener in cardListeners) {
                listener.cardUpdateFailed(EventCause.SERVICE_UNAVAILABLE)
            }
        }
    }

    /**
     * A prompt request that cannot be sent is reported through cardUpdateFailed, the same callback
     * used for card updates.
     */
    fun requestPrompt() {
        Timber.d("Request prompt")
        val message = createRequestPromptMessage()

        if (!sendMessage(message)) {
            for (listener in cardListeners) {
                listener.cardUpdateFailed(EventCause.SERVICE_UNAVAILABLE)
            }
        }
    }

    /**
     * A send failure here uses cardRemoveFailed rather than the update callback.
     */
    fun removeCard() {
        Timber.d("Remove card")
        val message = createRemoveCardMessage()

        if (!sendMessage(message)) {
            for (listener in cardListeners) {
                listener.cardRemoveFailed(EventCause.SERVICE_UNAVAILABLE)
            }
        }
    }

    private fun createRequestPromptMessage(): ToozServiceMessage {
        return ToozServiceMessage.Card.RequestPrompt.Request(0)
    }

    private fun createRemoveCardMessage(): ToozServiceMessage {
        return ToozServiceMessage.Card.Remove.Request(0)
    }

    /**
     * Each of the six card types notifies listeners and returns true. Only
     * CP_CARD_POSITION_CHANGED carries data, so it is the only one cast to a concrete message
     * class. Any other type returns false and goes to the next link.
     */
    override fun handle(commonMessage: ToozServiceMessage): Boolean {
        val handled: Boolean
        val messageType = commonMessage.messageType

        when (messageType) {
            ToozServiceMessageType.CP_UPDATE_CARD_RESPONSE_SUCCESS -> {
                handleUpdateCardSuccessMessage()
                handled = true
            }
            ToozServiceMessageType.CP_UPDATE_CARD_RESPONSE_FAILED -> {
                handleUpdateCardFailureMessage()
                handled = true
            }
            ToozServiceMessageType.CP_REMOVE_CARD_RESPONSE_SUCCESS -> {
                handleRemoveCardSuccessMessage()
                handled = true
            }
            ToozServiceMessageType.CP_REMOVE_CARD_RESPONSE_FAILED -> {
                handleRemoveCardFailureMessage()
                handled = true
            }
            ToozServiceMessageType.CP_CARD_POSITION_CHANGED -> {
                handleCardPositionChangedMessage(commonMessage as ToozServiceMessage.Card.PositionChanged)
                handled = true
            }
            ToozServiceMessageType.CP_CARD_GOING_TO_FRONT_SLOT -> {
                handleCardGoingToFrontSlotMessage()
                handled = true
            }
            else -> handled = false
        }

        return handled
    }

    private fun handleUpdateCardSuccessMessage() {
        Timber.d("Card updated successfully")
        for (listener in cardListeners) {
            listener.cardUpdatedSuccessfully()
        }
    }

    /**
     * The failed response carries no cause that is read here, so listeners get EventCause.UNKNOWN.
     */
    private fun handleUpdateCardFailureMessage() {
        Timber.d("Card update failed")
        for (listener in cardListeners) {
            listener.cardUpdateFailed(EventCause.UNKNOWN)
        }
    }

    private fun handleRemoveCardSuccessMessage() {
        Timber.d("Card removed successfully")
        for (cardListener in cardListeners) {
            cardListener.cardRemovedSuccessfully()
        }
    }

    private fun handleRemoveCardFailureMessage() {
        Timber.d("Card remove failed")
        for (cardListener in cardListeners) {
            cardListener.cardRemoveFailed(EventCause.UNKNOWN)
        }
    }

    /**
     * Passes the service's cardPosition through unchanged to each listener.
     */
    private fun handleCardPositionChangedMessage(message: ToozServiceMessage.Card.PositionChanged) {
        Timber.d("Card position changed")
        for (cardListener in cardListeners) {
            cardListener.cardPositionChanged(message.cardPosition)
        }
    }

    private fun handleCardGoingToFrontSlotMessage() {
        Timber.d("Card going to front slot")
        for (cardListener in cardListeners) {
            cardListener.cardGoingToFrontSlot()
        }
    }
}
