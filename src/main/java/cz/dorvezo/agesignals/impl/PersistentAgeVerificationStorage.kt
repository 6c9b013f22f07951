/*
 * Keeps the user's age status in device-protected shared preferences, which Android makes readable
 * before the user unlocks the device. Reads and observation go through a lazily created preference
 * that arrives via an Eventual. Writes go straight to a raw SharedPreferences of the same name.
 * merge copies the current value into another storage.
 */
package cz.dorvezo.agesignals.impl

import android.content.Context
import android.content.SharedPreferences
import cz.dorvezo.agesignals.storage.UserAgeStatus
import cz.dorvezo.commons.Disposable
import cz.dorvezo.commons.prefs.SharedPreference
import cz.dorvezo.commons.prefs.SharedPreferencesContainer
import cz.dorvezo.commons.prefs.SharedPreferencesUtil
import cz.dorvezo.commons.ref.Eventual
import java.util.function.Consumer
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.first

public class PersistentAgeVerificationStorage : MergerAgeVerificationResultStorage {

    /**
     * Both containers are built over the device-protected context under the same name, so writes
     * through rawPrefs land in the file that status reads.
     */
    public constructor(context: Context, preferencesName: String = PREFERENCES_NAME) {
        protectedContext = context.createDeviceProtectedStorageContext()
        prefs = SharedPreferencesUtil.lazyContainer({ protectedContext }, preferencesName)
        rawPrefs = SharedPreferencesUtil.container(protectedContext, preferencesName)
        status = prefs.key(KEY_STATUS, UserAgeStatus.Unknown.name)
    }

    private val protectedContext: Context

    private val prefs: SharedPreferencesContainer

    private val rawPrefs: SharedPreferences

    private val status: Eventual<SharedPreference<String>>

    override fun getUserAgeStatus(): UserAgeStatus {
        // The Eventual may not hold the preference yet, in which case pref is null and fromName
        // receives null.
        val pref = status.get()
        return UserAgeStatus.fromName(pref?.get())
    }

    override fun setUserAgeStatus(status: UserAgeStatus) {
        with(rawPrefs.edit()) {
            putString(KEY_STATUS, status.name)
            commit()
        }
    }

    override fun observeUserAgeStatus(): Flow<UserAgeStatus> {
        return callbackFlow<UserAgeStatus> {
            var ref: Disposable? = null
            // Runs once the preference handle is available, and keeps the subscription in ref so
            // awaitClose can dispose it; if the flow closes first, ref is still null and only the
            // callback is removed.
            val consumer = Consumer<SharedPreference<String>> { sp ->
                ref = sp.observe { str ->
                    trySendBlocking(UserAgeStatus.fromName(str))
                }
            }
            status.onValue(consumer)
            awaitClose {
                ref?.dispose()
                status.removeCallback(consumer)
            }
        }
    }

    override suspend fun merge(other: MergerAgeVerificationResultStorage): MergerAgeVerificationResultStorage {
        // Suspends until the first status is emitted, which requires the Eventual to deliver its
        // preference.
        val current = observeUserAgeStatus().first()
        other.setUserAgeStatus(current)
        return other
    }

    private companion object {
        const val PREFERENCES_NAME: String = "ageVerification"

        const val KEY_STATUS: String = "status"

    }
}
