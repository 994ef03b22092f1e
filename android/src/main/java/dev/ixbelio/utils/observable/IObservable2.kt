/*
 * Defines a read-only observable value and a list-backed implementation that calls its observers
 * synchronously, on the thread that sets the value, whenever the value changes; observe returns a
 * closure that removes the observer.
 */
package dev.ixbelio.utils.observable

import dev.ixbelio.utils.delegates.IOnChangedScope2
import kotlin.reflect.KProperty

/**
 * A value of [V] that can be observed; [P] is the kind of owner it belongs to. A property can be
 * delegated to it read-only: `val x: V by observable`.
 */
interface IObservable2<P, V : Any> {
    val value: V

    /**
     * Runs [observer] with each new value; returns the function that removes it again.
     */
    fun observe(observer: IOnChangedScope2<P, V>.(V) -> Unit): () -> Unit

    /**
     * This lets `val x by observable` read the current value on every access, not a copy taken
     * once.
     */
    operator fun getValue(thisRef: Any?, property: KProperty<*>): V = value
}

/**
 * The mutable [IObservable2]: setting a value that differs from the current one tells every
 * observer, in the order they were added.
 */
class Observable2<P, V : Any>(initial: V) : IObservable2<P, V>, IOnChangedScope2<P, V> {

    private val observers = mutableListOf<IOnChangedScope2<P, V>.(V) -> Unit>()

    override var value: V = initial
        set(value) {
            // Equal values are ignored, so observers see only real changes and never the initial
            // value.
            if (field == value) return
            field = value
            // Iterates over a snapshot, so an observer can remove itself or add another during the
            // call without disturbing this round; an observer added during the round first hears
            // of the next change.
            observers.toList().forEach { it(value) }
        }

    override fun observe(observer: IOnChangedScope2<P, V>.(V) -> Unit): () -> Unit {
        observers += observer
        // Removes one occurrence equal to this lambda; if the same lambda was added twice, each
        // remover call takes away one of them.
        return { observers -= observer }
    }
}
