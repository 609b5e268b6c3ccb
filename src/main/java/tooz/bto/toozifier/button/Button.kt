package tooz.bto.toozifier.button

/**
 * Enum representing all possible button input actions available on Tooz glasses.
 * Button codes range from 0 to 12.
 */
enum class Button(val code: Int) {
    /** Unknown button action */
    UNKNOWN(0),
    
    /** Button A - Tap */
    A_1S(1),
    
    /** Button A - Long Tap */
    A_1L(2),
    
    /** Button A - X Long Tap */
    A_XL(3),
    
    /** Button A - Double Tap */
    A_2S(4),
    
    /** Button B - Tap */
    B_1S(5),
    
    /** Button B - Long Tap */
    B_1L(6),
    
    /** Button B - X Long Tap */
    B_XL(7),
    
    /** Button B - Double Tap */
    B_2S(8),
    
    /** Buttons A and B - Combined Tap */
    AB_1S(9),
    
    /** Buttons A and B - Combined Long Tap */
    AB_1L(10),
    
    /** Buttons A and B - Combined X Long Tap */
    AB_XL(11),
    
    /** Buttons A and B - Combined Double Tap */
    AB_2S(12);
    
    /**
     * Unlike the audio enums, an unknown code yields null instead of throwing, so callers must
     * handle null. Code 0 is a real entry, UNKNOWN, not a failure. Codes run 1–4 for A, 5–8 for B
     * and 9–12 for A+B, in the order tap, long, extra long, double.
     */
    companion object {
        /** Map for fast lookup of Button by code */
        private val map = values().associateBy { it.code }
        
        /**
         * Creates a Button from its code.
         * @param code The button code (0-12)
         * @return The Button enum value, or null if code is invalid
         */
        fun fromCode(code: Int): Button? = map[code]
    }
}
