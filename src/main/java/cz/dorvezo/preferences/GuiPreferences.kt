/*
 * Gives typed views of the app preferences file, which it shares with CloudphonePreferences
 * through PREFERENCES_NAME. resetModes is parsed on every read: "Logout, x" gives {Logout}, an
 * unset key gives the empty set, and names match case-sensitively.
 */
package cz.dorvezo.preferences

import android.content.Context
import cz.dorvezo.commons.prefs.SharedPreference
import cz.dorvezo.commons.prefs.SharedPreferencesUtil
import cz.dorvezo.provisioning.PreferenceKey
import cz.dorvezo.reset.ResetMode
import cz.dorvezo.startup.Embryo

/**
 * The app preferences: the provisioned values (written by CloudphonePreferences) and the user's.
 */
class GuiPreferences private constructor(context: Context) {

    private val preferences = SharedPreferencesUtil.container(context, PREFERENCES_NAME)

    /**
     * Observed through PreferenceKeyService, it reads as onAppStart until provisioning sets it.
     */
    val ageVerificationStrategy = PreferenceKey("ageVerificationStrategy", "onAppStart")

    /**
     * False until the user agrees to the EULA.
     */
    val eulaAgreed = SharedPreference(preferences, "eulaAgreed") { getBoolean(it, false) }

    /**
     * The reset modes the provisioning allows, from its comma-separated "resetModes".
     */
    val resetModes: Set<ResetMode>
        get() = preferences.getString("resetModes", null).orEmpty().split(',')
            .mapNotNull { mode -> ResetMode.entries.firstOrNull { it.name == mode.trim() } }
            .toSet()

    companion object {
        const val PREFERENCES_NAME = "preferences"

        // Each call builds a new object, but every one of them reads the same named file.
        fun instance() = GuiPreferences(Embryo.application)
    }
}
