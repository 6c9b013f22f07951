/*
 * Tests the storages behind AgeVerificationResultStorageService. Changing the
 * ageVerificationStrategy preference hands the current status to the new storage. A new runtime
 * storage keeps only Underage and VerificationFailed, while a new persistent one keeps any status.
 * merge carries a status forward except from the never storage.
 */
package cz.dorvezo.agesignals.impl

import cz.dorvezo.TestApp
import cz.dorvezo.TestApp.app
import cz.dorvezo.TestApp.appPreferences
import cz.dorvezo.TestApp.awaitMain
import cz.dorvezo.TestApp.storage
import cz.dorvezo.agesignals.storage.UserAgeStatus
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AgeVerificationStorageTest {

    @After
    fun tearDown() = TestApp.stop()

    @Test
    fun strategyChangeCarriesStatusIntoTheNewStorage() {
        TestApp.start("ageVerificationStrategy=onAppStart")
        storage.setUserAgeStatus(UserAgeStatus.Underage)

        // The change reaches storage through work on the main looper, so awaitMain drives the
        // looper until the carried Underage reads back.
        appPreferences().edit().putString("ageVerificationStrategy", "oneTime").commit()
        awaitMain { storage.getUserAgeStatus() == UserAgeStatus.Underage }
        // A fresh persistent instance sees Underage too, so the carried status was stored beyond
        // the running instance.
        assertEquals(UserAgeStatus.Underage, PersistentAgeVerificationStorage(app).observeUserAgeStatus().firstValue())

        appPreferences().edit().putString("ageVerificationStrategy", "never").commit()
        // Under never, the status reads Adult, and the following write of Underage changes neither
        // the read nor the observed value.
        awaitMain { storage.getUserAgeStatus() == UserAgeStatus.Adult }
        storage.setUserAgeStatus(UserAgeStatus.Underage)
        assertEquals(UserAgeStatus.Adult, storage.getUserAgeStatus())
        assertEquals(UserAgeStatus.Adult, storage.observeUserAgeStatus().firstValue())
    }

    @Test
    fun onAppStartKeepsOnlyFailuresAcrossRestarts() {
        mapOf(
            UserAgeStatus.Adult to UserAgeStatus.Unknown,
            UserAgeStatus.Underage to UserAgeStatus.Underage,
            UserAgeStatus.VerificationFailed to UserAgeStatus.VerificationFailed,
        ).forEach { (stored, afterRestart) ->
            RuntimeAgeVerificationStorage(app).setUserAgeStatus(stored)
            // Adult written through one instance reads back as Unknown through the next, while the
            // two other statuses survive.
            assertEquals(afterRestart, RuntimeAgeVerificationStorage(app).getUserAgeStatus())
        }
    }

    @Test
    fun oneTimeKeepsTheStatusAcrossRestarts() {
        PersistentAgeVerificationStorage(app).setUserAgeStatus(UserAgeStatus.Adult)
        assertEquals(UserAgeStatus.Adult, PersistentAgeVerificationStorage(app).observeUserAgeStatus().firstValue())
    }

    @Test
    fun mergeCarriesTheStatusExceptFromNever() {
        val runtime = RuntimeAgeVerificationStorage(app).apply { setUserAgeStatus(UserAgeStatus.Underage) }
        val persistent = PersistentAgeVerificationStorage(app, "merged")
        // merge returns its argument, the persistent storage that now holds Underage.
        assertSame(persistent, runBlocking { runtime.merge(persistent) })
        assertEquals(UserAgeStatus.Underage, persistent.observeUserAgeStatus().firstValue())

        persistent.setUserAgeStatus(UserAgeStatus.VerificationFailed)
        val next = RuntimeAgeVerificationStorage(app).apply { setUserAgeStatus(UserAgeStatus.Adult) }
        // Merging into a runtime storage that holds Adult overwrites it with VerificationFailed.
        runBlocking { persistent.merge(next) }
        assertEquals(UserAgeStatus.VerificationFailed, next.getUserAgeStatus())

        // From the never storage, merge leaves the target untouched.
        runBlocking { NeverAgeVerificationStorage().merge(next) }
        assertEquals(UserAgeStatus.VerificationFailed, next.getUserAgeStatus())
    }

    private fun <T> kotlinx.coroutines.flow.Flow<T>.firstValue(): T = runBlocking { first() }
}
