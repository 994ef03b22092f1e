/*
 * Wraps a coroutine launch so that an exception from the block is written to the log through Log.e
 * and dropped, instead of failing the parent scope.
 */
package dev.ixbelio.utils.coroutines.builder

import dev.ixbelio.utils.log.Log
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Launches [block] like [launch], but a failure is logged instead of reaching the scope, so the
 * scope and its other coroutines keep running.
 */
fun CoroutineScope.launchEx(block: suspend CoroutineScope.() -> Unit): Job = launch {
    try {
        block()
    } catch (throwable: Throwable) {
        // Cancellation is rethrown, so the coroutine still stops when its job or scope is
        // cancelled instead of logging that as a failure.
        if (throwable is CancellationException) throw throwable
        Log.e(throwable, "${throwable.javaClass.simpleName}: ${throwable.message}", "launchEx")
    }
}
