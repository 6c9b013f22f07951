/*
 * Holds the age status in memory as a StateFlow that is seeded at construction from
 * device-protected preferences, and writes every change back to them. Reads and observation use
 * the StateFlow alone.
 */
package cz.dorvezo.agesignals.impl

import android.content.Context
import android.content.SharedPreferences
import cz.dorvezo.agesignals.storage.UserAgeStatus
import cz.dorvezo.commons.prefs.SharedPreferencesUtil
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

internal class RuntimeAgeVerificationStorage(
        context: Context
) : MergerAgeVerificationResultStorage {

    private val rawPrefs: SharedPreferences = SharedPreferencesUtil.container(context.createDeviceProtectedStorageContext(), PREFERENCES_NAME)

    /**
     * Must stay below rawPrefs, because property initializers run in order and loadInitialStatus
     * reads rawPrefs.
     */
    private val status = MutableStateFlow(loadInitialStatus())

    // Only failure states are carried over; everything else starts as Unknown.
    private fun loadInitialStatus(): UserAgeStatus {
        val status = UserAgeStatus.fromName(rawPrefs.getString(KEY_STATUS, null))
        return when (status) {
            UserAgeStatus.Underage,
            UserAgeStatus.VerificationFailed -> status
            else -> UserAgeStatus.Unknown
        }
    }

    override fun getUserAgeStatus(): UserAgeStatus {
        return status.value
    }

    override fun setUserAgeStatus(status: UserAgeStatus) {
        // The flow is updated before the commit, so collectors see the new value even if the write
        // fails; StateFlow does not re-emit a value equal to the current one.
        this.status.value = status
        with(rawPrefs.edit()) {
            putString(KEY_STATUS, status.name)
            commit()
        }
    }

    override fun observeUserAgeStatus(): Flow<UserAgeStatus> {
        // New collectors receive the current value at once, then each later distinct change.
        return status
    }

    override suspend fun merge(other: MergerAgeVerificationResultStorage): MergerAgeVerificationResultStorage {
        other.setUserAgeStatus(getUserAgeStatus())
        return other
    }

    private companion object {
        const val PREFERENCES_NAME: String = "ageVerificationOnAppStart"
        const val KEY_STATUS: String = "status"
    }
}
