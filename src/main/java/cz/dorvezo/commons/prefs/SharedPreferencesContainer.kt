/*
 * Hands out keys of a preferences file that loads on another thread, each as an Eventual that is
 * set once the file is ready.
 */
package cz.dorvezo.commons.prefs

import android.content.SharedPreferences
import cz.dorvezo.commons.ref.Eventual

/**
 * A preferences file that is loaded off the main thread; its keys are available once it is.
 */
class SharedPreferencesContainer internal constructor(private val preferences: Eventual<SharedPreferences>) {

    fun key(name: String, default: String): Eventual<SharedPreference<String>> {
        val key = Eventual<SharedPreference<String>>()
        // Runs at once when the file is already loaded, and otherwise on the loading thread when
        // it finishes.
        preferences.onValue { key.set(SharedPreference(it, name) { getString(it, default) ?: default }) }
        return key
    }
}
