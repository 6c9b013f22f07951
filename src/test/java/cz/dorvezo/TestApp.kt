/*
 * Shared helpers for Robolectric tests. app reads the application built from the manifest, server
 * starts lazily on the port in the app's provisioning_url, and storage asks Embryo on every
 * access, so it follows the latest start. A test usually calls start with a document, drives the
 * main looper with idle, idleFor or awaitMain, and ends with stop.
 */
package cz.dorvezo

import android.content.SharedPreferences
import android.os.Looper
import android.view.View
import android.widget.Button
import com.google.android.play.agesignals.AgeSignalsManager
import cz.dorvezo.agesignals.impl.GuiAgeSignalsServiceImpl
import cz.dorvezo.agesignals.service.AgeSignalsService
import cz.dorvezo.agesignals.storage.AgeVerificationResultStorageService
import cz.dorvezo.app.GuiServiceRegistrar
import cz.dorvezo.cloudsoftphone.InitialDownloader
import cz.dorvezo.cloudsoftphone.R
import cz.dorvezo.cloudsoftphone.app.CloudphoneApplication
import cz.dorvezo.cloudsoftphone.app.CloudphoneObserverRegistrar
import cz.dorvezo.cloudsoftphone.app.CloudphoneServiceRegistrar
import cz.dorvezo.commons.prefs.SharedPreferencesUtil
import cz.dorvezo.libsoftphone.InstanceExt
import cz.dorvezo.preferences.GuiPreferences
import cz.dorvezo.provisioningserver.ProvisioningServer
import cz.dorvezo.startup.Embryo
import cz.dorvezo.startup.ServiceRegistrar
import java.net.URI
import java.time.Duration
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Test helpers: the app as Robolectric created it from the manifest, and the provisioning server
 * stand-in it downloads from.
 */
object TestApp {

    val app: CloudphoneApplication
        get() = RuntimeEnvironment.getApplication() as CloudphoneApplication

    /**
     * Started once, on first use. Nothing here shuts it down; stop only clears its document.
     */
    val server: ProvisioningServer by lazy {
        ProvisioningServer(URI(app.getString(R.string.provisioning_url)).port).start()
    }

    val storage: AgeVerificationResultStorageService
        get() = Embryo.getService(AgeVerificationResultStorageService::class.java)

    /**
     * Waits for the initial download that the app's own start ran (it fails without a document).
     */
    fun awaitInitialDownload() {
        // Checks every 10 ms whether a live thread still carries the download thread's name, and
        // returns at once when none does.
        while (Thread.getAllStackTraces().keys.any { it.name == CloudphoneApplication.INITIAL_DOWNLOAD_THREAD }) {
            Thread.sleep(10)
        }
    }

    /**
     * Downloads the document and starts the app again, Play answering through the given manager.
     */
    fun start(document: String, manager: AgeSignalsManager? = null) {
        awaitInitialDownload()
        server.document = document
        assertTrue(InitialDownloader.download(app))
        // Listed last, so when a manager is given, its AgeSignalsService binding replaces the one
        // from the registrars; with null it binds nothing.
        val playAnswers = ServiceRegistrar { _, bundle ->
            manager?.let { play -> bundle(AgeSignalsService::class) { GuiAgeSignalsServiceImpl { play } } }
        }
        // Embryo.start first stops the services of whatever start ran before.
        Embryo.start(
            app,
            listOf(GuiServiceRegistrar(), CloudphoneServiceRegistrar(), playAnswers),
            listOf(CloudphoneObserverRegistrar())
        )
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Advances the looper clock; for example, 2000 lets posts delayed by up to 2 s run.
     */
    fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * The app preferences, as the provisioning made them.
     */
    fun appPreferences(): SharedPreferences = SharedPreferencesUtil.container(app, GuiPreferences.PREFERENCES_NAME)

    /**
     * Runs the main looper until the condition holds (work off the main thread may be needed first).
     */
    fun awaitMain(condition: () -> Boolean) {
        // Each round idles the looper and checks the condition before sleeping 10 ms, so a
        // condition that is already met returns without sleeping. The 500 rounds give about 5 s of
        // sleep before the AssertionError.
        repeat(500) {
            idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("condition not met")
    }

    /**
     * The end of a test: the app's services stop and the stand-ins forget it.
     */
    fun stop() {
        // Stops services in reverse order, clears the served document so the next test finds none,
        // and calls InstanceExt.Calls.Conferences.terminateAll with a reason.
        Embryo.stop()
        server.document = null
        InstanceExt.Calls.Conferences.terminateAll("test ended")
    }
}

/**
 * The texts of the age verification dialog's buttons on screen, negative to positive.
 */
fun View.shownButtons(): List<String> = listOf(
    cz.dorvezo.gui.softphone.R.id.age_verification_negative_button,
    cz.dorvezo.gui.softphone.R.id.age_verification_neutral_button,
    cz.dorvezo.gui.softphone.R.id.age_verification_positive_button,
).map { findViewById<Button>(it) }.filter { it.isShown }.map { it.text.toString() }
