package dev.ixbelio.utils.log

/**
 * Message [m] and function name [f] of one log line.
 */
open class LogContext {
    var m: String? = null
    var f: String? = null
}

/**
 * A [LogContext] for errors, with the [throwable] that caused it.
 */
class LogEContext : LogContext() {
    var throwable: Throwable? = null
}
