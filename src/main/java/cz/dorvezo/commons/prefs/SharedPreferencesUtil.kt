/*
 * Opens private preferences files either directly or through a background thread that loads them
 * without blocking the caller.
 */
package cz.dorvezo.commons.prefs

import android.content.Context
import android.content.SharedPreferences
import cz.dorvezo.commons.ref.Eventual
import kotlin.concurrent.thread

object SharedPreferencesUtil {

    fun container(context: Context, name: String): SharedPreferences =
        context.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun lazyContainer(contextProvider: () -> Context, name: String): SharedPreferencesContainer {
        val preferences = Eventual<SharedPreferences>()
        // Each call starts its own thread, and contextProvider itself is called on that thread.
        thread(name = "SharedPreferences-$name") {
            preferences.set(container(contextProvider(), name))
        }
        return SharedPreferencesContainer(preferences)
    }
}
