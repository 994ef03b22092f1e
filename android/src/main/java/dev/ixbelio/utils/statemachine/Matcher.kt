/*
 * Decides whether one machine entry takes an event, or, for an enter trigger, a newly entered
 * state. Events are compared by equality, states through the parent chain, and data by equality or
 * class.
 */
package dev.ixbelio.utils.statemachine

import dev.ixbelio.utils.statemachine.conditionelements.IActionResult
import dev.ixbelio.utils.statemachine.conditionelements.IComboElement
import dev.ixbelio.utils.statemachine.conditionelements.IEvent
import dev.ixbelio.utils.statemachine.conditionelements.ISlave
import dev.ixbelio.utils.statemachine.conditionelements.IState
import dev.ixbelio.utils.statemachine.conditionelements.SlaveType

/**
 * One entry of a machine: the event it is keyed on and the event data it takes, the states it is
 * keyed on and the state data each takes, and its action. An entry without an event is an enter
 * trigger; an entry without states takes every state.
 */
class Matcher internal constructor(
    private val event: IEvent?,
    private val eventData: ISlave?,
    private val states: List<IComboElement>,
    internal val action: suspend IMatchScope.() -> IActionResult?
) {
    /**
     * What an action can read: the data of the event being handled and of the current state.
     */
    interface IMatchScope {
        fun <T> eventData(): T
        fun <T> stateData(): T
    }

    /**
     * An entry without an event never takes an event. Example: `+E * D(1)` takes E with D(1) but
     * not with D(2); `+E` takes E with any data.
     */
    internal fun takesEvent(event: IComboElement, state: IState?, stateData: ISlave?) =
        this.event != null && this.event == event.master && eventData.takes(event.slave) &&
                takesState(state, stateData)

    /**
     * Only entries without an event qualify; the machine asks this after it enters a new state.
     */
    internal fun takesEnter(state: IState, stateData: ISlave?) =
        event == null && takesState(state, stateData)

    /**
     * An entry with states takes nothing while the state is null, and an entry without states
     * takes every state, null included.
     */
    private fun takesState(state: IState?, stateData: ISlave?) = states.isEmpty() || states.any {
        state != null && state.isWithin(it.master as IState) && it.slave.takes(stateData)
    }

    /**
     * Inside this function, takes(slave) resolves to SlaveType's member, which checks the class;
     * null entry data takes any data.
     */
    private fun ISlave?.takes(slave: ISlave?) =
        this == null || this == slave || (this is SlaveType && takes(slave))
}
