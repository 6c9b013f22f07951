/*
 * Checks startup against the provisioning server. With no document, the first download logs HTTP
 * 404 and stores nothing; a document served before a second onCreate then brings the app up. An
 * unusable document leaves nothing stored, kills the process and relaunches the main activity.
 */
package cz.dorvezo

import android.content.Intent
import android.os.Looper
import android.os.Process
import cz.dorvezo.TestApp.app
import cz.dorvezo.TestApp.awaitInitialDownload
import cz.dorvezo.TestApp.awaitMain
import cz.dorvezo.TestApp.server
import cz.dorvezo.TestApp.storage
import cz.dorvezo.agesignals.storage.UserAgeStatus
import cz.dorvezo.cloudsoftphone.LoginErrorLogProvider
import cz.dorvezo.cloudsoftphone.tracking.CloudphoneTrackingImpl
import cz.dorvezo.forms.activity.mvxview.LogPresenter
import cz.dorvezo.libsoftphone.support.SDKServices
import cz.dorvezo.libsoftphone.tracking.TrackingService
import cz.dorvezo.preferences.CloudphonePreferences
import cz.dorvezo.provisioning.ProvisioningService
import cz.dorvezo.startup.Embryo
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess

@RunWith(RobolectricTestRunner::class)
class StartupTest {

    @After
    fun tearDown() = TestApp.stop()

    @Test
    fun withoutProvisioningStartupStopsThenDownloadsAndStarts() {
        // The app's own launch tried its download with no document served, and this waits for that
        // attempt to finish.
        awaitInitialDownload()
        val provisioning = Embryo.getService(ProvisioningService::class.java)
        assertFalse(provisioning.hasDownloadedProvisioning())
        assertTrue(logs().contains("HTTP 404"))

        server.document = "ageVerificationStrategy=onAppStart\nresetModes=Logout"
        // A second onCreate, now with a document to fetch.
        app.onCreate()
        // Play's real library answers PLAY_STORE_NOT_FOUND under Robolectric.
        awaitMain { runCatching { storage.getUserAgeStatus() }.getOrNull() == UserAgeStatus.VerificationFailed }
        assertTrue(logs().contains("Provisioning downloaded and stored"))
        // After startup, the SDK resolves its TrackingService to CloudphoneTrackingImpl.
        assertTrue(SDKServices.getService(TrackingService::class.java) is CloudphoneTrackingImpl)
        // initialContext is set after startup and cleared by work that falls due within the next
        // 1000 ms of looper time.
        assertNotNull(CloudphonePreferences.initialContext)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertNull(CloudphonePreferences.initialContext)
    }

    @Test
    fun unusableProvisioningResetsAndRestarts() {
        awaitInitialDownload()
        server.document = "not a provisioning"
        app.onCreate()
        // Polls until the shadow process records that this pid was killed.
        awaitMain { ShadowProcess.wasKilled(Process.myPid()) }
        assertFalse(Embryo.getService(ProvisioningService::class.java).hasDownloadedProvisioning())
        // Robolectric records started activities instead of running them; the next one must be a
        // MAIN intent for the base Activity class.
        val restart = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_MAIN, restart.action)
        assertEquals("cz.dorvezo.app.Activity", restart.component?.className)
    }

    /**
     * Joins every entry LoginErrorLogProvider returns, separated by commas. An entry that is not a
     * Sip log fails the cast.
     */
    private fun logs(): String = runBlocking { LoginErrorLogProvider().provideLogs() }
        .joinToString { (it as LogPresenter.LogProvider.LogData.Sip).log }
}
