/*
 * Holds a property's value and calls a listener, with the delegate as its receiver, whenever a set
 * changes the value by equality.
 */
package dev.ixbelio.utils.delegates

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * The scope a change listener of a property of [P] holding [V] runs in.
 */
interface IOnChangedScope2<P, V>

/**
 * Property delegate that runs [onChanged] with the new value each time the value changes; setting
 * an equal value does nothing.
 */
class OnChanged2<P, V>(
    initial: V,
    private val onChanged: IOnChangedScope2<P, V>.(V) -> Unit
) : ReadWriteProperty<P, V>, IOnChangedScope2<P, V> {

    private var value: V = initial

    override fun getValue(thisRef: P, property: KProperty<*>): V = value

    override fun setValue(thisRef: P, property: KProperty<*>, value: V) {
        // The comparison uses ==, so an equal but distinct object also counts as unchanged, and
        // the initial value never reaches the listener.
        if (this.value == value) return
        this.value = value
        // This runs after the store, so reading the property inside the listener already gives the
        // new value.
        onChanged(value)
    }
}
