/*
 * Runs the app once under Robolectric and prints what startup produced. The companion serves
 * provisioning on the port read from the string resources for the duration of the class. The
 * single test uses TestApp's helpers to wait for the background download, poll the age status
 * through Embryo and advance the main looper.
 */
package cz.dorvezo

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import cz.dorvezo.TestApp.app
import cz.dorvezo.TestApp.awaitInitialDownload
import cz.dorvezo.TestApp.awaitMain
import cz.dorvezo.TestApp.idleFor
import cz.dorvezo.TestApp.storage
import cz.dorvezo.agesignals.storage.UserAgeStatus
import cz.dorvezo.cloudsoftphone.InitialDownloader
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.provisioningserver.ProvisioningServer
import cz.dorvezo.softphone.ageverification.AgeVerificationDialog
import java.io.File
import java.net.URI
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/**
 * The start command (see README), not a test: serves the provisioning document given in
 * -Dprovisioning (lines separated by ';'), lets Robolectric create the app from its manifest,
 * resumes the launcher screen once startup is done, runs the main looper until the age check
 * settles, and prints the app's log and the dialog on screen.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        // The app's own start runs its download on a background thread, and waiting for that
        // thread to end keeps it from racing what follows.
        awaitInitialDownload()
        // Until startup has bound the storage, resolving it may throw, and that counts as not yet.
        // The wait ends once the status is anything other than Unknown.
        awaitMain { runCatching { storage.getUserAgeStatus() != UserAgeStatus.Unknown }.getOrDefault(false) }
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // asSubclass throws unless the launcher extends FragmentActivity, whose
        // supportFragmentManager is used below. setup takes the activity through create, start and
        // resume.
        val activity = Robolectric.buildActivity(Class.forName(launch.component!!.className).asSubclass(FragmentActivity::class.java), launch).setup().get()
        // The dialog shows its first answer after its minimum display time.
        idleFor(2000)

        println("--- app log")
        ShadowLog.getLogs().filter { it.tag in APP_TAGS }.forEach { println("${it.tag}: ${it.msg}") }
        print("--- initial downloader log\n${InitialDownloader.getLog()}")
        println("--- stored age status: ${storage.getUserAgeStatus()}")
        // A missing fragment and a fragment without a view both lead to the no-dialog line.
        val dialog = activity.supportFragmentManager.findFragmentByTag(AgeVerificationDialog.TAG)
        val view = dialog?.view
        if (view == null) {
            println("--- no dialog on screen")
            return
        }
        println("--- dialog on screen")
        println("title: ${view.findViewById<TextView>(R.id.age_verification_title).text}")
        println("message: ${view.findViewById<TextView>(R.id.age_verification_message).text}")
        println("buttons: ${view.shownButtons().joinToString(" | ")}")
    }

    companion object {
        private val APP_TAGS = setOf("AgeSignals", "CloudphoneApplication", "CloudphoneStartupObserver", "NecromancerImpl", "SDK")

        private lateinit var server: ProvisioningServer

        @BeforeClass
        @JvmStatic
        fun serveProvisioning() {
            // The app's provisioning server setting (R.string.provisioning_url) names this port.
            val strings = File("src/main/res/values/strings.xml").readText()
            // Takes the text of the first element whose attributes include
            // name="provisioning_url", up to the next '<'. URI.port is -1 when that URL names no
            // port.
            val url = Regex("name=\"provisioning_url\"[^>]*>([^<]+)<").find(strings)!!.groupValues[1]
            server = ProvisioningServer(URI(url).port).start()
            // Each ';' stands for a line break, so 'a=1;b=2' is served as two lines. Without the
            // property, the default two-line document is used.
            server.document = System.getProperty("provisioning", "ageVerificationStrategy=onAppStart;resetModes=Logout")
                .replace(';', '\n')
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }
}
