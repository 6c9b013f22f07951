/*
 * Wraps one preferences key so that it can be read or watched, with observe tying a change
 * listener to a Disposable that removes it.
 */
package cz.dorvezo.commons.prefs

import android.content.SharedPreferences
import cz.dorvezo.commons.Disposable
import java.util.function.Consumer

/**
 * One key of a preferences file, read through [read] (which gives the default when unset).
 */
class SharedPreference<T>(
    private val preferences: SharedPreferences,
    private val key: String,
    private val read: SharedPreferences.(String) -> T
) {

    fun get(): T = preferences.read(key)

    /**
     * Calls the consumer with the current value at once and after each change of the key.
     */
    fun observe(consumer: Consumer<T>): Disposable {
        // SharedPreferences holds its listeners weakly: the returned Disposable keeps this one alive.
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, changedKey ->
            if (changedKey == key || changedKey == null) consumer.accept(get())
        }
        // Registered before the first accept, so a change made in between still reaches the
        // consumer. A null changed key, which clear() reports on newer Android versions, also
        // triggers a read.
        preferences.registerOnSharedPreferenceChangeListener(listener)
        consumer.accept(get())
        return Disposable { preferences.unregisterOnSharedPreferenceChangeListener(listener) }
    }
}
