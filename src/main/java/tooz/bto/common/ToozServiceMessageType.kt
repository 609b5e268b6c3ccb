/*
 * Holds the integer message-type codes, all assigned in the init block as offsets from
 * MESSAGE_BASE. Each feature group gets its own band of 100 codes, from registration at +0 and
 * glasses state at +100 up to feature requests at +900. Inside a band, a request and its success
 * and failure replies sit at consecutive offsets, and related exchanges are spaced in steps of 10.
 * Every setter is private, so code outside the object can only read the values. Kotlin runs the
 * property initializers and then the init block, in textual order, before any outside read, so the
 * zero placeholders on the declarations are never seen from outside.
 */
package tooz.bto.common

/**
 * The ToozServiceMessageType is a static class that contains the identifiers of all the message
 * types that can travel between the ToozOS system and the Tooz Connection Proxy (CP) library.
 */

object ToozServiceMessageType {

    /**
     * MESSAGE_BASE is used to offset the TYPE for all messages.
     *
     * @hide
     */
    var MESSAGE_BASE = 39321
        /**
         * The private setter keeps the base fixed from outside. The init block assigns the same
         * value again before deriving every public code from it, directly or through a band base.
         */
        private set

    /**
     * Register request
     *
     * @hide
     */
    private val REGISTER_BASE = MESSAGE_BASE + 0

    /**
     * Registration codes are the lowest in the range. The request, success and failure replies
     * take +0 to +2 (39321 to 39323), and the deregister triple takes +10 to +12 (39331 to 39333).
     */
    var CP_REGISTER_REQ = 0
        private set

    /**
     * Register success
     *
     * @hide
     */
    var CP_REGISTER_SUCCESS = 0
        private set

    /**
     * Register failure
     *
     * @hide
     */
    var CP_REGISTER_FAILURE = 0
        private set


    /**
     * Deregister request
     *
     * @hide
     */
    var CP_DEREGISTER_REQ = 0
        private set

    /**
     * Deregister success
     *
     * @hide
     */
    var CP_DEREGISTER_SUCCESS = 0
        private set

    /**
     * Deregister failure
     *
     * @hide
     */
    var CP_DEREGISTER_FAILURE = 0
        private set

    /**
     * Glasses state
     *
     * @hide
     */
    private var GLASSES_STATE_BASE = MESSAGE_BASE + 100

    /**
     * The state message and its acknowledgement become 39421 and 39422.
     */
    var TOOZOS_GLASSES_STATE = 0
        private set

    var TOOZOS_GLASSES_STATE_ACK = 0
        private set

    /**
     * Glasses control
     *
     * @hide
     */
    private var GLASSES_CONTROL_BASE = MESSAGE_BASE + 200

    /**
     * Control codes fill the +200 band in steps of 10 per exchange, with replies or
     * acknowledgements 1 or 2 above the opening code. For example,
     * TOOZOS_GLASSES_CONTROL_TAKEN_AWAY_ACK is 39321 + 200 + 31 = 39552. The largest offset used
     * is 61, so this band stays clear of the button codes.
     */
    var CP_GLASSES_CONTROL_REQUEST_REQ = 0
        private set

    var TOOZOS_GLASSES_CONTROL_GRANTED = 0
        private set

    var TOOZOS_GLASSES_CONTROL_DENIED = 0
        private set

    var CP_GLASSES_CONTROL_RELEASE_REQ = 0
        private set

    var CP_GLASSES_CONTROL_RELEASE_SUCCESS = 0
        private set

    var CP_GLASSES_CONTROL_RELEASE_FAILURE = 0
        private set

    var TOOZOS_GLASSES_CONTROL_TEMPORARILY_INTERRUPTED = 0
        private set

    var TOOZOS_GLASSES_CONTROL_TEMPORARILY_INTERRUPTED_ACK = 0
        private set

    var TOOZOS_GLASSES_CONTROL_TAKEN_AWAY = 0
        private set

    var TOOZOS_GLASSES_CONTROL_TAKEN_AWAY_ACK = 0
        private set

    var TOOZOS_GLASSES_TAKE_CONTROL_REQ = 0
        private set

    var TOOZOS_GLASSES_TAKE_CONTROL_SUCCESS = 0
        private set

    var TOOZOS_GLASSES_TAKE_CONTROL_FAILURE = 0
        private set

    var CP_GLASSES_READY_TO_TAKE_CONTROL = 0
        private set

    var CP_GLASSES_READY_TO_TAKE_CONTROL_ACK = 0
        private set

    var CP_GLASSES_NOT_READY_TO_TAKE_CONTROL = 0
        private set

    var CP_GLASSES_NOT_READY_TO_TAKE_CONTROL_ACK = 0
        private set

    /**
     * Buttons
     *
     * @hide
     */
    private var BUTTON_BASE = MESSAGE_BASE + 300

    /**
     * The only button code starts at offset 1, giving 39622, so offset 0 of this band is left
     * unassigned.
     */
    var OS_BUTTON_EVENT = 0
        private set

    /**
     * Frame transfer
     *
     * @hide
     */
    private var FRAME_BASE = MESSAGE_BASE + 400

    /**
     * Frame codes are consecutive: request 39721, success 39722, failure 39723 and displayed
     * 39724.
     */
    var CP_SEND_FRAME_REQ = 0
        private set

    var CP_SEND_FRAME_SUCCESS = 0
        private set

    var CP_SEND_FRAME_FAILURE = 0
        private set

    var TOOZOS_FRAME_DISPLAYED = 0
        private set

    /**
     * Audio
     *
     * @hide
     */
    private var AUDIO_BASE = MESSAGE_BASE + 500

    /**
     * Audio codes start at offset 1. Start and started are +1 and +2, stop and stopped are +11 and
     * +12, the packet code is +21 and the error code is +31 (39852).
     */
    var LIB_AUDIO_START = 0
        private set

    var OS_AUDIO_STARTED = 0
        private set

    var LIB_AUDIO_STOP = 0
        private set

    var OS_AUDIO_STOPPED = 0
        private set

    var OS_AUDIO_PACKET = 0
        private set

    var OS_AUDIO_ERROR = 0
        private set

    /**
     * Sensor data
     *
     * @hide
     */
    private var SENSOR_DATA_BASE = MESSAGE_BASE + 600

    /**
     * Sensor codes reuse the request, success and failure pattern for start (+0 to +2) and stop
     * (+10 to +12). The supported-sensor list reply is the highest in the band at 39921 + 40 =
     * 39961.
     */
    var CP_SENSOR_DATA_READ_START_REQ = 0
        private set

    var CP_SENSOR_DATA_READ_START_SUCCESS = 0
        private set

    var CP_SENSOR_DATA_READ_START_FAILURE = 0
        private set

    var CP_SENSOR_DATA_READ_STOP_REQ = 0
        private set

    var CP_SENSOR_DATA_READ_STOP_SUCCESS = 0
        private set

    var CP_SENSOR_DATA_READ_STOP_FAILURE = 0
        private set

    var TOOZOS_SENSOR_DATA_AVAILABLE = 0
        private set

    var TOOZOS_SENSOR_DATA_READ_STOPPED = 0
        private set

    var TOOZOS_SENSOR_DATA_READ_STOPPED_ACK = 0
        private set

    var GLASSES_SUPPORTED_SENSOR_LIST_RESPONSE = 0
        private set

    /**
     * Notifications
     *
     * @hide
     */
    private var NOTIFICATION_BASE = MESSAGE_BASE + 700

    /**
     * The notification display triple is 40021 to 40023, and the displayed event is 40031.
     */
    var CP_NOTIFICATION_DISPLAY_REQ = 0
        private set

    var CP_NOTIFICATION_DISPLAY_SUCCESS = 0
        private set

    var CP_NOTIFICATION_DISPLAY_FAILURE = 0
        private set

    var TOOZOS_NOTIFICATION_DISPLAYED = 0
        private set

    /**
     * Information cards.
     *
     * @hide
     */
    private var CARD_BASE = MESSAGE_BASE + 800

    /**
     * Card codes follow the same layout: update at +0 to +2 and remove at +10 to +12. Single codes
     * then follow every 10, up to CP_CARD_GOING_TO_FRONT_SLOT at 40121 + 40 = 40161.
     */
    var CP_UPDATE_CARD_REQ = 0
        private set

    var CP_UPDATE_CARD_RESPONSE_SUCCESS = 0
        private set

    var CP_UPDATE_CARD_RESPONSE_FAILED = 0
        private set

    var CP_REMOVE_CARD_REQ = 0
        private set

    var CP_REMOVE_CARD_RESPONSE_SUCCESS = 0
        private set

    var CP_REMOVE_CARD_RESPONSE_FAILED = 0
        private set

    var CP_PROMPT_REQ = 0
        private set

    var CP_CARD_POSITION_CHANGED = 0
        private set

    var CP_CARD_GOING_TO_FRONT_SLOT = 0
        private set

    /**
     * Feature requests
     *
     * @hide
     */
    private var FEATURE_BASE = MESSAGE_BASE + 900

    /**
     * Feature codes start at offset 1, so 40222 to 40224 are the highest codes defined. Every code
     * therefore lies between 39321 and 40224.
     */
    var FEATURE_REQUEST = 0
        private set

    var FEATURE_RESPONSE_SUCCESS = 0
        private set

    var FEATURE_RESPONSE_FAILURE = 0
        private set

    /**
     * Runs once, on first access to the object and after the declaration initializers, and
     * replaces every zero placeholder. Bands are 100 apart and no offset within a band reaches
     * 100, so no two codes are equal. That stays true only while any new offset is kept below 100.
     */
    init {
        MESSAGE_BASE = 39321
        CP_REGISTER_REQ = MESSAGE_BASE + 0
        CP_REGISTER_SUCCESS = MESSAGE_BASE + 1
        CP_REGISTER_FAILURE = MESSAGE_BASE + 2
        CP_DEREGISTER_REQ = MESSAGE_BASE + 10
        CP_DEREGISTER_SUCCESS = MESSAGE_BASE + 11
        CP_DEREGISTER_FAILURE = MESSAGE_BASE + 12
        // Each band base is reassigned just before the codes that add to it. Changing MESSAGE_BASE
        // above therefore shifts every band and its codes together.
        GLASSES_STATE_BASE = MESSAGE_BASE + 100
        TOOZOS_GLASSES_STATE = GLASSES_STATE_BASE + 0
        TOOZOS_GLASSES_STATE_ACK = GLASSES_STATE_BASE + 1
        GLASSES_CONTROL_BASE = MESSAGE_BASE + 200
        CP_GLASSES_CONTROL_REQUEST_REQ = GLASSES_CONTROL_BASE + 0
        TOOZOS_GLASSES_CONTROL_GRANTED = GLASSES_CONTROL_BASE + 1
        TOOZOS_GLASSES_CONTROL_DENIED = GLASSES_CONTROL_BASE + 2
        CP_GLASSES_CONTROL_RELEASE_REQ = GLASSES_CONTROL_BASE + 10
        CP_GLASSES_CONTROL_RELEASE_SUCCESS = GLASSES_CONTROL_BASE + 11
        CP_GLASSES_CONTROL_RELEASE_FAILURE = GLASSES_CONTROL_BASE + 12
        TOOZOS_GLASSES_CONTROL_TEMPORARILY_INTERRUPTED = GLASSES_CONTROL_BASE + 20
        TOOZOS_GLASSES_CONTROL_TEMPORARILY_INTERRUPTED_ACK = GLASSES_CONTROL_BASE + 21
        TOOZOS_GLASSES_CONTROL_TAKEN_AWAY = GLASSES_CONTROL_BASE + 30
        TOOZOS_GLASSES_CONTROL_TAKEN_AWAY_ACK = GLASSES_CONTROL_BASE + 31
        TOOZOS_GLASSES_TAKE_CONTROL_REQ = GLASSES_CONTROL_BASE + 40
        TOOZOS_GLASSES_TAKE_CONTROL_SUCCESS = GLASSES_CONTROL_BASE + 41
        TOOZOS_GLASSES_TAKE_CONTROL_FAILURE = GLASSES_CONTROL_BASE + 42
        CP_GLASSES_READY_TO_TAKE_CONTROL = GLASSES_CONTROL_BASE + 50
        CP_GLASSES_READY_TO_TAKE_CONTROL_ACK = GLASSES_CONTROL_BASE + 51
        CP_GLASSES_NOT_READY_TO_TAKE_CONTROL = GLASSES_CONTROL_BASE + 60
        CP_GLASSES_NOT_READY_TO_TAKE_CONTROL_ACK = GLASSES_CONTROL_BASE + 61
        BUTTON_BASE = MESSAGE_BASE + 300
        OS_BUTTON_EVENT = BUTTON_BASE + 1
        FRAME_BASE = MESSAGE_BASE + 400
        CP_SEND_FRAME_REQ = FRAME_BASE + 0
        CP_SEND_FRAME_SUCCESS = FRAME_BASE + 1
        CP_SEND_FRAME_FAILURE = FRAME_BASE + 2
        TOOZOS_FRAME_DISPLAYED = FRAME_BASE + 3
        AUDIO_BASE = MESSAGE_BASE + 500
        LIB_AUDIO_START = AUDIO_BASE + 1
        OS_AUDIO_STARTED = AUDIO_BASE + 2
        LIB_AUDIO_STOP = AUDIO_BASE + 11
        OS_AUDIO_STOPPED = AUDIO_BASE + 12
        OS_AUDIO_PACKET = AUDIO_BASE + 21
        OS_AUDIO_ERROR = AUDIO_BASE + 31
        SENSOR_DATA_BASE = MESSAGE_BASE + 600
        CP_SENSOR_DATA_READ_START_REQ = SENSOR_DATA_BASE + 0
        CP_SENSOR_DATA_READ_START_SUCCESS = SENSOR_DATA_BASE + 1
        CP_SENSOR_DATA_READ_START_FAILURE = SENSOR_DATA_BASE + 2
        CP_SENSOR_DATA_READ_STOP_REQ = SENSOR_DATA_BASE + 10
        CP_SENSOR_DATA_READ_STOP_SUCCESS = SENSOR_DATA_BASE + 11
        CP_SENSOR_DATA_READ_STOP_FAILURE = SENSOR_DATA_BASE + 12
        TOOZOS_SENSOR_DATA_AVAILABLE = SENSOR_DATA_BASE + 20
        TOOZOS_SENSOR_DATA_READ_STOPPED = SENSOR_DATA_BASE + 30
        TOOZOS_SENSOR_DATA_READ_STOPPED_ACK = SENSOR_DATA_BASE + 31
        GLASSES_SUPPORTED_SENSOR_LIST_RESPONSE = SENSOR_DATA_BASE + 40
        NOTIFICATION_BASE = MESSAGE_BASE + 700
        CP_NOTIFICATION_DISPLAY_REQ = NOTIFICATION_BASE + 0
        CP_NOTIFICATION_DISPLAY_SUCCESS = NOTIFICATION_BASE + 1
        CP_NOTIFICATION_DISPLAY_FAILURE = NOTIFICATION_BASE + 2
        TOOZOS_NOTIFICATION_DISPLAYED = NOTIFICATION_BASE + 10
        CARD_BASE = MESSAGE_BASE + 800
        CP_UPDATE_CARD_REQ = CARD_BASE + 0
        CP_UPDATE_CARD_RESPONSE_SUCCESS = CARD_BASE + 1
        CP_UPDATE_CARD_RESPONSE_FAILED = CARD_BASE + 2
        CP_REMOVE_CARD_REQ = CARD_BASE + 10
        CP_REMOVE_CARD_RESPONSE_SUCCESS = CARD_BASE + 11
        CP_REMOVE_CARD_RESPONSE_FAILED = CARD_BASE + 12
        CP_PROMPT_REQ = CARD_BASE + 20
        CP_CARD_POSITION_CHANGED = CARD_BASE + 30
        CP_CARD_GOING_TO_FRONT_SLOT = CARD_BASE + 40
        FEATURE_BASE = MESSAGE_BASE + 900
        FEATURE_REQUEST = FEATURE_BASE + 1
        FEATURE_RESPONSE_SUCCESS = FEATURE_BASE + 2
        FEATURE_RESPONSE_FAILURE = FEATURE_BASE + 3
    }
}
