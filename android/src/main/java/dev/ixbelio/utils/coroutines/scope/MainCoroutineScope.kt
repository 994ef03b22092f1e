package dev.ixbelio.utils.coroutines.scope

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * A scope whose coroutines run on the main thread; one failing child does not cancel the others.
 */
class MainCoroutineScope : CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.Main)
