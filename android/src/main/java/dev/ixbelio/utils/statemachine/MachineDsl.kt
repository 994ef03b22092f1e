/*
 * Runs an event-driven state machine whose entries are declared with operators inside a builder
 * block. unaryPlus starts a Condition, times and plus fill it in, and exec or execAndSet turn it
 * into a Matcher. Events wait in an unbounded channel, and run takes them one at a time. For each
 * event it runs every matching entry, applies the state the entry returns, and then runs the enter
 * triggers of a newly entered state.
 */
package dev.ixbelio.utils.statemachine

import dev.ixbelio.utils.log.Log
import dev.ixbelio.utils.statemachine.Matcher.IMatchScope
import dev.ixbelio.utils.statemachine.conditionelements.ComboElement
import dev.ixbelio.utils.statemachine.conditionelements.IActionResult
import dev.ixbelio.utils.statemachine.conditionelements.IComboElement
import dev.ixbelio.utils.statemachine.conditionelements.IEvent
import dev.ixbelio.utils.statemachine.conditionelements.ISlave
import dev.ixbelio.utils.statemachine.conditionelements.IState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.yield

/**
 * A state machine written as a list of entries:
 * `+EVENT [* DATA] [+ STATE …] exec|execAndSet { }`, `(+EVENT * DATA) + (STATE * DATA)`, or
 * `+STATE exec { }` (runs when that state is entered). An action of `execAndSet` returns the next
 * state: null keeps the state, an [IState] becomes the state, an [IComboElement] from
 * [times] becomes the state with its data.
 *
 * Events are handled one at a time, in the order they were fired; every entry that takes an event
 * runs, in declaration order.
 */
class MachineDsl(initialState: IState) {

    /**
     * This changes only when an action returns a result; other code can read it but only the
     * machine can set it.
     */
    var state: IState? = initialState
        private set
    /**
     * The data of the current state, replaced together with the state by every action result, so
     * returning a bare state clears it.
     */
    private var stateData: ISlave? = null

    /**
     * The entries in declaration order, which is also the order in which they run for one event.
     */
    private val matchers = mutableListOf<Matcher>()
    /**
     * The channel is unbounded, so while it is open, trySend never fails for lack of room and
     * firing never suspends.
     */
    private val events = Channel<IComboElement>(Channel.UNLIMITED)

    /**
     * The entry being declared: the last one begun with `+`.
     */
    class Condition internal constructor(
        internal var event: IEvent?,
        internal var eventData: ISlave?,
        internal val states: MutableList<IComboElement>
    )

    /**
     * Each `+` sets this, and the lone execAndSet reads it, so calling that before any `+` throws
     * because the property is not initialized.
     */
    private lateinit var condition: Condition

    /**
     * An event entry starts with no states, which means it takes the event in every state.
     */
    operator fun IEvent.unaryPlus() = Condition(this, null, mutableListOf()).also { condition = it }

    /**
     * A state entry has no event, which makes it an enter trigger for that state and its
     * sub-states.
     */
    operator fun IState.unaryPlus() =
        Condition(null, null, mutableListOf(ComboElement(this))).also { condition = it }

    /**
     * Returns the same Condition, so `+EVENT * DATA + STATE` keeps building one entry.
     */
    operator fun Condition.times(data: ISlave) = apply { eventData = data }

    /**
     * An entry can have several states; it takes the event when the current state is within any of
     * them.
     */
    operator fun Condition.plus(state: IState) = apply { states += ComboElement(state) }

    operator fun Condition.plus(state: IComboElement) = apply { states += state }

    /**
     * Pairs a state with its data, for use both as `+ (STATE * DATA)` in an entry and as an action
     * result that sets the state and its data together.
     */
    operator fun IState.times(data: ISlave?): IComboElement = ComboElement(this, data)

    /**
     * The member form and the extension above both compile to times(IState, ISlave?) on the JVM,
     * so one of them needs a different JVM name.
     */
    @JvmName("timesOf")
    fun times(state: IState, data: ISlave?): IComboElement = state.times(data)

    infix fun Condition.exec(action: suspend IMatchScope.() -> Unit) {
        // The action is wrapped to return null, so an exec entry never changes the state.
        matchers += Matcher(event, eventData, states) { action(); null }
    }

    infix fun Condition.execAndSet(action: suspend IMatchScope.() -> IActionResult?) {
        matchers += Matcher(event, eventData, states, action)
    }

    /**
     * Ends the entry begun last, for an entry whose action stands on a line of its own.
     */
    fun execAndSet(action: suspend IMatchScope.() -> IActionResult?) = condition.execAndSet(action)

    /**
     * Queues an event with its data; it is handled after the events queued before it.
     */
    fun fireAndForget(event: IComboElement) {
        // This does not suspend, so non-suspending callers such as a view's init can fire events.
        events.trySend(event)
    }

    /**
     * Declares the entries with [build], then handles the queued events until the coroutine is
     * cancelled. An action that fails is logged; the machine goes on with the next entry.
     */
    suspend fun run(build: suspend MachineDsl.() -> Unit) {
        // The entries exist before the first event is read, and events fired before run wait in
        // the channel until build has finished.
        build()
        // The loop suspends while the queue is empty and ends only when the coroutine is cancelled
        // or the channel closes.
        for (event in events) {
            // The state and its data are read once per event, so every entry is tested against the
            // state the event arrived in.
            val state = state
            val stateData = stateData
            Log.i("${event.master} ${event.slave ?: ""} in $state", "MachineDsl")
            // All matching entries are chosen before any of them runs, so an action that changes
            // the state does not change which later entries take this event; those entries do read
            // the new state data.
            matchers.filter { it.takesEvent(event, state, stateData) }.forEach { run(it, event) }
            // What the actions launched runs before the next event is handled.
            yield()
        }
    }

    /**
     * Runs one entry's action and applies its result; a null result or a failure leaves the state
     * and its data as they were.
     */
    private suspend fun run(matcher: Matcher, event: IComboElement) {
        val result = try {
            // Calls the action with a fresh Scope as its receiver, so eventData() inside the
            // action returns this event's data.
            Scope(event).(matcher.action)()
        } catch (throwable: Throwable) {
            // Rethrown so that cancelling the machine's coroutine stops the machine instead of
            // being logged as an action failure.
            if (throwable is CancellationException) throw throwable
            Log.e(throwable, "${event.master} in $state: $throwable", "MachineDsl")
            null
        } ?: return
        // Example: returning S * D(1) gives state S with data D(1); returning S alone gives state
        // S with null data.
        val (next, nextData) = when (result) {
            is IComboElement -> result.master as IState to result.slave
            else -> result as IState to null
        }
        // Only the state is compared, so setting the same state with new data replaces the data
        // but runs no enter trigger.
        val entered = next != state
        Log.i("-> $next ${nextData ?: ""}", "MachineDsl")
        state = next
        stateData = nextData
        // Enter triggers receive the same event; a trigger that returns a state comes back through
        // this method and can enter yet another state.
        if (entered) matchers.filter { it.takesEnter(next, nextData) }.forEach { run(it, event) }
    }

    /**
     * The class is inner, so stateData() reads the machine's data at the moment it is called, not
     * when the Scope was created.
     */
    private inner class Scope(private val event: IComboElement) : IMatchScope {
        /**
         * The cast is unchecked, so a wrong T fails with ClassCastException only where the caller
         * uses the value.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T> eventData(): T = event.slave as T

        @Suppress("UNCHECKED_CAST")
        override fun <T> stateData(): T = stateData as T
    }
}
