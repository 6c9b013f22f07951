/*
 * Starts the app's services when the process is created, and recovers from a first launch that has
 * no provisioning yet. onCreate calls startServices, and a StartupException without stored
 * provisioning starts a background download. After that download, startServices runs again on the
 * main thread.
 */
package cz.dorvezo.cloudsoftphone.app

import android.app.Application
import android.os.Handler
import android.os.Looper
import cz.dorvezo.ali.Log
import cz.dorvezo.app.GuiServiceRegistrar
import cz.dorvezo.cloudsoftphone.InitialDownloader
import cz.dorvezo.provisioning.ProvisioningService
import cz.dorvezo.startup.Embryo
import cz.dorvezo.startup.StartupException
import kotlin.concurrent.thread

class CloudphoneApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        startServices()
    }

    /**
     * Startup stops until provisioning is downloaded: the initial download then runs off the main
     * thread, and startup runs again on the main thread when it succeeded.
     */
    private fun startServices() {
        try {
            Embryo.start(
                this,
                listOf(GuiServiceRegistrar(), CloudphoneServiceRegistrar()),
                listOf(CloudphoneObserverRegistrar())
            )
        } catch (e: StartupException) {
            // When provisioning is already stored, the failure is not retried and the exception is
            // rethrown to whoever called startServices.
            if (Embryo.getService(ProvisioningService::class.java).hasDownloadedProvisioning()) throw e
            LOG.error("Startup stopped (${e.message}), downloading the initial provisioning")
            thread(name = INITIAL_DOWNLOAD_THREAD) {
                // A failed download ends here, and startup stays stopped with no further retry in
                // this process.
                if (InitialDownloader.download(this)) {
                    Handler(Looper.getMainLooper()).post(::startServices)
                }
            }
        }
    }

    internal companion object {
        const val INITIAL_DOWNLOAD_THREAD = "InitialDownloader"

        private val LOG = Log(CloudphoneApplication::class.java)
    }
}
