package tooz.bto.toozifier

/**
 * Position of the app's card on the glasses; sent by the service by constant name.
 */
enum class CardPosition
{
    // Matched by constant name, so renaming CENTER breaks decoding of the service's value.
    CENTER,
}
