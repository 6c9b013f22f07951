/*
 * Feeds GuiAgeSignalsServiceImpl scripted answers from Play's age signals API and checks the
 * signal it ends on. Result statuses, exception codes and a cancelled task each map to one fixed
 * AgeSignal. signalFor drives one check on the main dispatcher and requires VerificationPending
 * first.
 */
package cz.dorvezo.agesignals.impl

import com.google.android.gms.tasks.Tasks
import com.google.android.play.agesignals.AgeSignalsException
import com.google.android.play.agesignals.AgeSignalsManager
import com.google.android.play.agesignals.AgeSignalsResult
import com.google.android.play.agesignals.testing.FakeAgeSignalsManager
import cz.dorvezo.TestApp.idle
import cz.dorvezo.agesignals.service.AgeSignalsService.AgeSignal
import cz.dorvezo.agesignals.service.AgeSignalsService.VerificationError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GuiAgeSignalsServiceImplTest {

    @Test
    fun playStatusesMapToVerifiedOrFailed() {
        // Each pair scripts one result on a fresh fake manager. For example, status 1 with lower
        // age 18 gives Verified(true), status 2 with lower age 17 gives Verified(false), and no
        // status gives a failure with NoError.
        mapOf(
            result(0) to AgeSignal.Verified(true),
            result(1, ageLower = 18) to AgeSignal.Verified(true),
            result(2, ageLower = 17) to AgeSignal.Verified(false),
            result(5) to AgeSignal.Verified(null),
            result(3) to AgeSignal.Verified(false),
            result(4) to AgeSignal.VerificationFailed(VerificationError.UnknownUserStatus),
            result(null) to AgeSignal.VerificationFailed(VerificationError.NoError),
        ).forEach { (result, expected) ->
            assertEquals(expected, signalFor(FakeAgeSignalsManager().apply { setNextAgeSignalsResult(result) }))
        }
    }

    @Test
    fun playErrorsMapToFailures() {
        // The fake manager throws each code, wrapped in AgeSignalsException, on its next request.
        mapOf(
            -1 to VerificationError.NoError,
            -3 to VerificationError.NoNetwork,
            -2 to VerificationError.GooglePlayStoreOutdated,
            -4 to VerificationError.GooglePlayServicesOutdated,
            -9 to VerificationError.UnauthorizedAppInstallation,
            // An unmapped code fails as a time-out.
            -100 to VerificationError.TimeOut,
        ).forEach { (code, expected) ->
            val play = FakeAgeSignalsManager().apply { setNextAgeSignalsException(AgeSignalsException(code)) }
            assertEquals(AgeSignal.VerificationFailed(expected), signalFor(play))
        }
    }

    @Test
    fun cancelledCheckFailsAsCancelled() {
        // Every request returns a task that is already cancelled, so the check gets neither a
        // result nor an exception.
        val cancelled = AgeSignalsManager { Tasks.forCanceled() }
        assertEquals(AgeSignal.VerificationFailed(VerificationError.Cancelled), signalFor(cancelled))
    }

    private fun result(status: Int?, ageLower: Int? = null) =
        AgeSignalsResult.builder().setUserStatus(status).setAgeLower(ageLower).build()

    /**
     * The final signal of one check, after the pending one.
     */
    private fun signalFor(manager: AgeSignalsManager): AgeSignal {
        val signals = ArrayList<AgeSignal>()
        // Collection starts at once on the main thread, but signals only fills when toList
        // returns, after the flow completes.
        CoroutineScope(Dispatchers.Main.immediate).launch {
            signals += GuiAgeSignalsServiceImpl { manager }.verifyUserAgeSignals().toList()
        }
        // Running the main looper delivers the queued task callbacks so the flow can complete.
        idle()
        assertEquals(AgeSignal.VerificationPending, signals.first())
        // single fails unless exactly one signal other than VerificationPending was emitted.
        return signals.single { it != AgeSignal.VerificationPending }
    }
}
