package tooz.bto.toozifier

/**
 * Why a card request failed: SERVICE_UNAVAILABLE when it could not be sent, UNKNOWN when the
 * service answered with a failure.
 */
enum class EventCause
{
    // Matched by name, so renaming a constant changes what is decoded.
    SERVICE_UNAVAILABLE,
    UNKNOWN,
}
