package tooz.bto.toozifier

/**
 * State of the glasses as sent by the service, as an integer code.
 */
enum class GlassesState(val code: Int)
{
    /**
     * Code 0 and any unmatched code, e.g. 7, both give UNKNOWN.
     */
    UNKNOWN(0),
    OFFLINE(1),
    ONLINE(2);

    companion object
    {
        /**
         * A code that matches no state gives UNKNOWN.
         */
        fun fromCode(code: Int): GlassesState = values().firstOrNull { it.code == code } ?: UNKNOWN
    }
}
