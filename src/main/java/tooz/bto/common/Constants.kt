package tooz.bto.common

/**
 * Constants shared by the library and the apps that use it.
 */
object Constants
{
    // The focus view fills the glasses screen, 400 x 640 (the screen size the app's ChooserActivity
    // and its home-screen bitmap use).
    const val FOCUS_VIEW_WIDTH = 400
    // The home-screen bitmap in AppModule uses the same 400 x 640; the two must change together.
    const val FOCUS_VIEW_HEIGHT = 640

    // The prompt is a strip across the full screen width; the code gives no height, so a quarter of
    // the screen height (160) was chosen.
    const val PROMPT_VIEW_WIDTH = 400
    // Prompt and focus views share the width of 400, so a prompt spans the screen.
    const val PROMPT_VIEW_HEIGHT = 160

    // Time-to-live of a frame that stays until it is replaced (ToozifierImpl.sendFrame(view));
    // a negative value was chosen since no real duration is negative.
    const val FRAME_TIME_TO_LIVE_FOREVER = -1L

    /**
     * Codes of the ALERT message. No values are given in the code; they are numbered from 1 in
     * the order the app's alert buttons use them, like the NAK error codes, which also start at 1.
     */
    enum class AlertCode(val code: Int)
    {
        /**
         * Codes go out as numbers, so renumbering changes what existing receivers read.
         */
        HARDWARE(1),
        LOW_BATTERY(2),
    }

    /**
     * Firmware variables sent in CONFIGURATION and set by CONFIGURE, with their default values.
     */
    enum class ConfigurationVariable(private val value: Int)
    {
        // Battery level in percent sent with the low-battery alert (FrameOnlyActivity); 10 % chosen
        // as a usual low-battery level.
        X1(10),

        // Screen timeout in ms (ScreenTimeoutTrackerImpl): 10 s, twice the 5-second interval at
        // which the tracker checks; a glasses display blanks soon to save battery.
        T6(10_000);

        /**
         * The value is private, so defaults are read only through this.
         */
        fun defaultValue() = value
    }
}
