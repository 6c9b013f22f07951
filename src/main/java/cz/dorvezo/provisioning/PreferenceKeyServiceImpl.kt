/*
 * Serves provisioned keys from the app preferences file. Each observe builds its own
 * SharedPreference, whose read falls back to the key's default.
 */
package cz.dorvezo.provisioning

import cz.dorvezo.commons.Disposable
import cz.dorvezo.commons.prefs.SharedPreference
import cz.dorvezo.commons.prefs.SharedPreferencesUtil
import cz.dorvezo.preferences.GuiPreferences
import cz.dorvezo.startup.ApplicationServices
import java.util.function.Consumer

/**
 * Reads provisioned keys from the app preferences.
 */
class PreferenceKeyServiceImpl : ApplicationServices.ServiceImpl(), PreferenceKeyService {

    override fun observe(key: PreferenceKey, consumer: Consumer<String>): Disposable {
        // Passing this as the Context means that ServiceImpl is itself a Context.
        val preferences = SharedPreferencesUtil.container(this, GuiPreferences.PREFERENCES_NAME)
        return SharedPreference(preferences, key.name) { getString(it, key.default) ?: key.default }
            .observe(consumer)
    }
}
