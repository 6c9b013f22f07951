/*
 * Holds a value that one thread fills in once and that others await through callbacks. One lock
 * guards both the value and the pending callbacks.
 */
package cz.dorvezo.commons.ref

import java.util.function.Consumer

/**
 * A value that is set once, later: get() is null until then, and callbacks added by onValue run
 * as soon as it is set (at once when it already is).
 */
class Eventual<T : Any> {

    private var value: T? = null

    private val callbacks = ArrayList<Consumer<T>>()

    fun get(): T? = synchronized(this) { value }

    fun set(value: T) {
        val pending = synchronized(this) {
            this.value = value
            // Copying and clearing under the lock makes each pending callback run once, outside
            // the lock. A later set changes the value but calls nobody, because the list is then
            // empty.
            ArrayList(callbacks).also { callbacks.clear() }
        }
        pending.forEach { it.accept(value) }
    }

    fun onValue(callback: Consumer<T>) {
        val current = synchronized(this) {
            if (value == null) callbacks.add(callback)
            value
        }
        current?.let(callback::accept)
    }

    fun removeCallback(callback: Consumer<T>) {
        synchronized(this) { callbacks.remove(callback) }
    }
}
