/*
 * Defines the marker types that a machine is keyed on and that actions return: events, states with
 * an optional parent chain, the data attached to them, and pairs of a master element with its
 * data.
 */
package dev.ixbelio.utils.statemachine.conditionelements

/**
 * What an action may return to change the machine's state: an [IState], or an [IComboElement]
 * holding a state and its data.
 */
interface IActionResult

/**
 * What an entry of a machine is keyed on: an [IEvent] or an [IState].
 */
interface IConditionElement

/**
 * An event a machine handles.
 */
interface IEvent : IConditionElement

/**
 * A state of a machine. A sub-state names its [parent]; an entry keyed on a state takes its
 * sub-states too.
 */
interface IState : IConditionElement, IActionResult {
    val parent: IState? get() = null

    /**
     * Walks up the parent chain: if B's parent is A, then B.isWithin(A) is true but A.isWithin(B)
     * is false.
     */
    fun isWithin(state: IState): Boolean = this == state || parent?.isWithin(state) == true
}

/**
 * Data that goes with an event or a state.
 */
interface ISlave

/**
 * Stands for every [ISlave] of one class: a data class's companion extends it, so that an entry
 * keyed on `* Data` takes any Data, while `* Data(x)` takes only data equal to it.
 */
open class SlaveType(private val type: Class<out ISlave>) : ISlave {
    /**
     * Matching is by class, so instances of subclasses count and null never does.
     */
    fun takes(slave: ISlave?) = type.isInstance(slave)
}

/**
 * An event or state ([master]) together with its data ([slave]).
 */
interface IComboElement : IActionResult {
    val master: IConditionElement
    val slave: ISlave?
}

/**
 * This is a data class, so two pairs with an equal master and equal data are equal.
 */
data class ComboElement(
    override val master: IConditionElement,
    override val slave: ISlave? = null
) : IComboElement
