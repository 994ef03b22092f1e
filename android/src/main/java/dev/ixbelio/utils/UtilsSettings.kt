package dev.ixbelio.utils

/**
 * Settings shared by the utils.
 */
object UtilsSettings {
    /**
     * Exceptions that are caught and logged are also printed with their stack trace.
     */
    var PRINT_EXCEPTIONS: Boolean = true
}
