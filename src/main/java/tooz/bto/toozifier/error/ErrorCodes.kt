/*
 * Integer error codes grouped by hundreds: connection and registration at 100, protocol and
 * control at 200, service at 300, features at 400, version at 500; audio sits at 1000, and 0 means
 * unknown.
 */
package tooz.bto.toozifier.error

/**
 * Collection of error codes
 */
object ErrorCodes {
    const val UNKNOWN = 0

    const val CONNECTION_ERROR = 100
    const val NOT_REGISTERED = 101
    const val ALREADY_REGISTERED = 102

    const val PROTOCOL_ERROR = 200
    const val CANNOT_GAIN_CONTROL = 201
    const val CANNOT_CREATE_FRAME = 202

    const val SERVICE_ERROR = 300
    const val SERVICE_NOT_AVAILABLE = 301

    const val UNKNOWN_FEATURE = 400

    const val TOOZIFIER_VERSION_OUTDATED = 500

    const val AUDIO_ERROR = 1000
}
