/*
 * Turns the stored provisioning file into entries of the app preferences, or into an in-memory map
 * for the initial screens. Every public call reads the file again through provisioning, so a
 * changed file shows on the next call.
 */
package cz.dorvezo.preferences

import cz.dorvezo.cloudsoftphone.InitialDownloader
import cz.dorvezo.commons.prefs.SharedPreferencesUtil
import cz.dorvezo.startup.Embryo

/**
 * Makes the app preferences from the downloaded provisioning (key=value lines).
 */
object CloudphonePreferences {

    /**
     * What the initial screens read before the app preferences exist; null when not held.
     */
    var initialContext: Map<String, String>? = null
        private set

    /**
     * Writes the provisioned values into the app preferences; false without a valid provisioning.
     */
    fun createPreferences(): Boolean {
        val values = provisioning() ?: return false
        with(appPreferences().edit()) {
            values.forEach { (key, value) -> putString(key, value) }
            // commit writes to disk before createPreferences returns.
            commit()
        }
        return true
    }

    fun createInitialContext() {
        initialContext = provisioning()
    }

    fun teardownInitialContext() {
        initialContext = null
    }

    /**
     * Drops the downloaded provisioning and the preferences made from it.
     */
    fun deletePreferences() {
        // Keys are read before the file is deleted below, because without the file none could be
        // found. Only keys in the current file are removed.
        val keys = provisioning()?.keys.orEmpty()
        with(appPreferences().edit()) {
            keys.forEach { remove(it) }
            commit()
        }
        InitialDownloader.provisioningFile(Embryo.application).delete()
    }

    private fun appPreferences() = SharedPreferencesUtil.container(Embryo.application, GuiPreferences.PREFERENCES_NAME)

    /**
     * The stored provisioning's values; null when none is stored or a line is not key=value.
     */
    private fun provisioning(): Map<String, String>? {
        val file = InitialDownloader.provisioningFile(Embryo.application)
        if (!file.exists()) return null
        val lines = file.readLines().map(String::trim).filter(String::isNotEmpty)
        // Lines " a = 1 " and "b=x=y" give a→1 and b→x=y. A line "=v" (indexOf 0) or an empty file
        // gives null, and a repeated key keeps its last value.
        if (lines.isEmpty() || lines.any { it.indexOf('=') < 1 }) return null
        return lines.associate { it.substringBefore('=').trim() to it.substringAfter('=').trim() }
    }
}
