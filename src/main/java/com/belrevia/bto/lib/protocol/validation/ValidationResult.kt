/*
 * Validation outcome: either the Valid singleton, or Invalid with an error code and text.
 */
package com.belrevia.bto.lib.protocol.validation

sealed class ValidationResult {
    object Valid : ValidationResult()
    data class Invalid(val code: Int, val message: String) : ValidationResult()
}
