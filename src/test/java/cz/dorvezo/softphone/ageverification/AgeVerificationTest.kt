/*
 * Robolectric tests that drive age verification from the Play age signal through to what the user
 * sees: `play`, a fake Play client, is given its next answer or exception, then TestApp is started
 * with a provisioning document and that same fake. Assertions then read the stored UserAgeStatus,
 * the dialog fragment's views, the SDK call list or AgeVerificationViewModel state. Most UI
 * effects are queued on the main looper, so the helpers call idle() before each look and after
 * each click. tearDown stops TestApp after every test, so each test starts it anew.
 */
package cz.dorvezo.softphone.ageverification

import android.content.Intent
import android.os.Process
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.play.agesignals.AgeSignalsException
import com.google.android.play.agesignals.AgeSignalsResult
import com.google.android.play.agesignals.testing.FakeAgeSignalsManager
import cz.dorvezo.TestApp
import cz.dorvezo.TestApp.app
import cz.dorvezo.TestApp.appPreferences
import cz.dorvezo.TestApp.awaitMain
import cz.dorvezo.TestApp.idle
import cz.dorvezo.TestApp.idleFor
import cz.dorvezo.TestApp.storage
import cz.dorvezo.shownButtons
import cz.dorvezo.agesignals.impl.GuiAgeSignalsServiceImpl
import cz.dorvezo.agesignals.service.AgeSignalsService.AgeSignal
import cz.dorvezo.agesignals.service.AgeSignalsService.VerificationError
import cz.dorvezo.agesignals.storage.UserAgeStatus
import cz.dorvezo.app.Activity
import cz.dorvezo.cloudsoftphone.InitialActivityBase
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.libsoftphone.InstanceExt
import cz.dorvezo.provisioning.ProvisioningService
import cz.dorvezo.softphone.app.SplashActivity
import cz.dorvezo.startup.Embryo
import cz.dorvezo.wizard.WelcomeWizardActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess

@RunWith(RobolectricTestRunner::class)
class AgeVerificationTest {

    /**
     * One fake serves the whole test; because TestApp gets this instance, answer() can change what
     * the next request returns mid-test, before a retry or a forced recheck.
     */
    private val play = FakeAgeSignalsManager()

    @After
    fun tearDown() = TestApp.stop()

    @Test
    fun ageCheckAtStartStoresPlayAnswer() {
        // The answer is set before start, so the check made at start already has it and Underage
        // is stored.
        startAnswering(UNDERAGE)
        assertEquals(UserAgeStatus.Underage, storage.getUserAgeStatus())
        // Each pair is an answer and the status it must produce.
        listOf(
            ADULT to UserAgeStatus.Adult,
            AgeSignalsException(-3) to UserAgeStatus.VerificationFailed,
            // API_NOT_AVAILABLE maps to NoError, which counts as Adult.
            AgeSignalsException(-1) to UserAgeStatus.Adult,
        ).forEach { (answer, expected) ->
            answer(answer)
            // The loop relies on a reset to Unknown to prompt a fresh Play request with the answer
            // set just above; idle() lets that request finish before the status is read.
            storage.setUserAgeStatus(UserAgeStatus.Unknown)
            idle()
            assertEquals(expected, storage.getUserAgeStatus())
        }
    }

    @Test
    fun dialogShowsOnAppScreensWhileVerificationIsNeeded() {
        // Verification is needed from start, yet the splash, welcome wizard and initial screens
        // must not show the dialog.
        startAnswering(UNDERAGE)
        listOf(SplashActivity::class.java, WelcomeWizardActivity::class.java, InitialActivityBase::class.java)
            .forEach { assertNull(dialogOn(Robolectric.buildActivity(it).setup().get())) }
        // A plain app Activity is the case that must show it.
        val screen = Robolectric.buildActivity(Activity::class.java).setup()
        assertNotNull(dialogOn(screen.get()))
        // The framework makes the dialog again when the screen is made again (rotation, restore).
        val activity = screen.recreate().get()
        assertNotNull(dialogOn(activity))
        // Storing Adult is enough to remove the dialog from the live activity; dialogOn idles
        // before it looks.
        storage.setUserAgeStatus(UserAgeStatus.Adult)
        assertNull(dialogOn(activity))
    }

    @Test
    fun callsEndWhileVerificationIsNeeded() {
        // While the user is Underage, an incoming call must be ended at once, so the active list
        // is empty after idle().
        startAnswering(UNDERAGE)
        InstanceExt.Calls.incoming("alice")
        idle()
        assertEquals(emptyList<String>(), InstanceExt.Calls.active)
        storage.setUserAgeStatus(UserAgeStatus.Adult)
        // This idle() lets the Adult status take effect before bob's call arrives, so bob's call
        // is kept.
        idle()
        InstanceExt.Calls.incoming("bob")
        idle()
        assertEquals(listOf("bob"), InstanceExt.Calls.active)
    }

    @Test
    fun dialogChecksFailsCancelsRetriesAndDismissesOnSuccess() {
        // A failed check stored at start; the dialog then shows the unknown-status state, not a
        // message for the failure itself.
        startAnswering(AgeSignalsException(-3))
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val dialog = dialogOn(activity)!!.requireView()
        // The dialog's view model is kept in the UI service's ViewModelStore, and there must be
        // exactly one.
        assertEquals(1, Embryo.getService(AgeVerificationUIService::class.java).viewModelStore.keys().size)
        assertEquals("Checking your age", dialog.text(R.id.age_verification_title))
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.linear_progress_indicator).visibility)

        // A stored failure is shown as an unknown status after the minimum display time.
        idleFor(2000)
        assertEquals(app.getString(R.string.age_verification_unknown_status_message), dialog.text(R.id.age_verification_message))
        // Buttons in the order shownButtons gives them.
        assertEquals(listOf("Exit", "Google account", "Retry"), dialog.shownButtons())
        assertEquals(R.drawable.ic_age_verification_error,
            shadowOf(dialog.findViewById<android.widget.ImageView>(R.id.age_verification_icon).drawable).createdFromResId)
        // The neutral "Google account" button opens the account's birthday page through an
        // ACTION_VIEW intent, which the shadow records as the next started activity.
        dialog.click(R.id.age_verification_neutral_button)
        val link = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals("https://myaccount.google.com/u/1/birthday/edit", link.dataString)

        // Retry moves to the in-progress state, where Cancel is the only button; Cancel shows the
        // cancelled message.
        dialog.click(R.id.age_verification_positive_button)
        assertEquals(listOf("Cancel"), dialog.shownButtons())
        dialog.click(R.id.age_verification_negative_button)
        assertEquals(app.getString(R.string.age_verification_cancelled_message), dialog.text(R.id.age_verification_message))

        // ADULT is set before Retry so that this check succeeds; after the minimum display time
        // the dialog is dismissed and Adult is stored.
        answer(ADULT)
        dialog.click(R.id.age_verification_positive_button)
        idleFor(2000)
        assertNull(dialogOn(activity))
        assertEquals(UserAgeStatus.Adult, storage.getUserAgeStatus())
    }

    @Test
    fun failureKindsShowTheirMessageIconAndButtons() {
        startAnswering(ADULT)
        // The view model is built with no screen; handleAgeSignal suspends, so runBlocking runs it
        // to completion for each error.
        val viewModel = AgeVerificationViewModel()
        listOf(
            VerificationError.NoNetwork to Triple(R.string.age_verification_no_network_message, R.drawable.ic_age_verification_no_network, listOf(R.string.retry, R.string.exit, null)),
            VerificationError.GooglePlayServicesOutdated to Triple(R.string.age_verification_play_services_outdated_message, R.drawable.ic_age_verification_update, listOf(R.string.retry, R.string.exit, R.string.google_play_services_label)),
            VerificationError.GooglePlayStoreOutdated to Triple(R.string.age_verification_play_store_outdated_message, R.drawable.ic_age_verification_update, listOf(R.string.retry, R.string.exit, R.string.google_play_store_label)),
            VerificationError.UnauthorizedAppInstallation to Triple(R.string.age_verification_unauthorized_installation_message, R.drawable.ic_age_verification_blocked, listOf(R.string.exit, null, R.string.google_play_store_label)),
            VerificationError.TimeOut to Triple(R.string.age_verification_timeout_message, R.drawable.ic_age_verification_error, listOf(R.string.retry, R.string.exit, null)),
        ).forEach { (error, expected) ->
            runBlocking { viewModel.handleAgeSignal(AgeSignal.VerificationFailed(error)) }
            val state = viewModel.uiState.value.dialogState as AgeVerificationViewModel.DialogUiState.VerificationFailure
            // Buttons are compared as positive, negative and neutral, each by its label resource,
            // and null marks a button that is not shown. For UnauthorizedAppInstallation that is
            // Exit, none and Play Store.
            assertEquals(expected, Triple(state.errorMessage, state.icon, listOf(state.positive, state.negative, state.neutral).map { it?.first }))
        }
    }

    @Test
    fun dialogKeepsItsOwnCheckFailureOnceStored() {
        // Play never answers the UI service, so only the dialog's check writes the status.
        TestApp.start("ageVerificationStrategy=onAppStart") { TaskCompletionSource<AgeSignalsResult>().task }
        answer(AgeSignalsException(-3))
        // The view model gets its own service over `play`, so its check receives the failure set
        // above.
        val viewModel = AgeVerificationViewModel(ageSignalsService = GuiAgeSignalsServiceImpl { play })
        idleFor(2000)
        // After 2000 ms the view model's check has stored VerificationFailed.
        assertEquals(UserAgeStatus.VerificationFailed, storage.getUserAgeStatus())
        // After another 2000 ms the dialog still shows the no-network message from its own check,
        // unlike the stored-failure case, which shows the unknown-status message.
        idleFor(2000)
        val state = viewModel.uiState.value.dialogState as AgeVerificationViewModel.DialogUiState.VerificationFailure
        assertEquals(R.string.age_verification_no_network_message, state.errorMessage)
    }

    @Test
    fun underageWithEulaAgreedReprovisionsFirst() {
        startAnswering(UNDERAGE)
        appPreferences().edit().putBoolean("eulaAgreed", true).commit()
        // The server's document is changed after start, so only a new provisioning can store
        // "oneTime".
        TestApp.server.document = "ageVerificationStrategy=oneTime"
        val viewModel = AgeVerificationViewModel()
        idleFor(2000)
        // After 2000 ms the dialog is still in progress because provisioning runs before the
        // check; awaitMain waits for the failure state, and the stored strategy then proves the
        // new document was fetched.
        assertTrue(viewModel.uiState.value.dialogState is AgeVerificationViewModel.DialogUiState.VerificationInProgress)
        awaitMain { viewModel.uiState.value.dialogState is AgeVerificationViewModel.DialogUiState.VerificationFailure }
        assertEquals("oneTime", appPreferences().getString("ageVerificationStrategy", null))
    }

    @Test
    fun exitWipesLogsOutOrStopsBySettings() {
        // Each call starts the app again with the given resetModes, then exits through the view
        // model.
        fun exit(eulaAgreed: Boolean, resetModes: String) {
            startAnswering(UNDERAGE, "resetModes=$resetModes")
            appPreferences().edit().putBoolean("eulaAgreed", eulaAgreed).commit()
            // Kills recorded by an earlier call would otherwise make wasKilled pass.
            ShadowProcess.clearKilledProcesses()
            AgeVerificationViewModel().terminateApp()
            assertTrue(ShadowProcess.wasKilled(Process.myPid()))
            assertEquals(Lifecycle.State.DESTROYED,
                (Embryo.getService(AgeVerificationUIService::class.java)).lifecycle.currentState)
        }
        val provisioning = { Embryo.getService(ProvisioningService::class.java).hasDownloadedProvisioning() }

        // Not agreed plus Logout: provisioning is removed and every preference is wiped.
        exit(eulaAgreed = false, resetModes = "Logout")
        assertFalse(provisioning())
        assertEquals(emptyMap<String, Any>(), appPreferences().all)

        // Agreed plus Logout: provisioning is still removed, but eulaAgreed survives as the only
        // preference.
        exit(eulaAgreed = true, resetModes = "Logout")
        assertFalse(provisioning())
        assertEquals(mapOf("eulaAgreed" to true), appPreferences().all)

        // With no reset mode the downloaded provisioning is kept.
        exit(eulaAgreed = true, resetModes = "")
        assertTrue(provisioning())
    }

    /**
     * The default document has the check run at app start.
     */
    private fun startAnswering(answer: Any, document: String = "ageVerificationStrategy=onAppStart") {
        answer(answer)
        TestApp.start(document, play)
    }

    /**
     * Any answer that is not an AgeSignalsResult is cast to AgeSignalsException, so another type
     * fails with ClassCastException.
     */
    private fun answer(answer: Any) = when (answer) {
        is AgeSignalsResult -> play.setNextAgeSignalsResult(answer)
        else -> play.setNextAgeSignalsException(answer as AgeSignalsException)
    }

    /**
     * idle() runs the pending main-looper work, such as a fragment commit or dismissal, before the
     * lookup by TAG; null means no dialog is shown.
     */
    private fun dialogOn(activity: FragmentActivity): AgeVerificationDialog? {
        idle()
        return activity.supportFragmentManager.findFragmentByTag(AgeVerificationDialog.TAG) as AgeVerificationDialog?
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * idle() after the click makes the click's state change visible to the next assertion.
     */
    private fun View.click(id: Int) {
        findViewById<Button>(id).performClick()
        idle()
    }

    private companion object {
        /**
         * The tests expect ADULT to be stored as Adult and UNDERAGE as Underage.
         */
        val ADULT: AgeSignalsResult = AgeSignalsResult.builder().setUserStatus(0).build()
        val UNDERAGE: AgeSignalsResult = AgeSignalsResult.builder().setUserStatus(1).setAgeLower(13).build()
    }
}
