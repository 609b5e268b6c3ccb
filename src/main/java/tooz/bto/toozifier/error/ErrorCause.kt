package tooz.bto.toozifier.error

/**
 * Encapsulates a [code] and
 * a [description] providing
 * more information about the
 * actual error which has occurred
 * @property code the error code itself for checking reasons
 * @property description an error description
 */
data class ErrorCause(val code: Int, val description: String)
