/*
 * Extends the base GUI observer registrar with one startup observer, added after the base ones,
 * that fits Cloudphone steps into the startup lifecycle. Before provisioning, it checks for a
 * downloaded provisioning and creates the preferences. Once the SDK loads, it opens an initial
 * preferences context and tears it down a second after runtime services start. When persistent
 * services are up, it registers tracking.
 */
package cz.dorvezo.cloudsoftphone.app

import android.content.Context
import android.os.Handler
import android.os.Looper
import cz.dorvezo.ali.Log
import cz.dorvezo.cloudsoftphone.tracking.CloudphoneTrackingImpl
import cz.dorvezo.libsoftphone.support.SDKServices
import cz.dorvezo.libsoftphone.tracking.TrackingService
import cz.dorvezo.preferences.CloudphonePreferences
import cz.dorvezo.provisioning.ProvisioningService
import cz.dorvezo.reset.Necromancer
import cz.dorvezo.softphone.app.GuiSoftphoneObserverRegistrar
import cz.dorvezo.startup.DefaultStartupLifecycleObserver
import cz.dorvezo.startup.Embryo
import cz.dorvezo.startup.ObserverRegistrar
import cz.dorvezo.startup.StartupException

open class CloudphoneObserverRegistrar : GuiSoftphoneObserverRegistrar() {

    companion object {
        /**
         * The logger is tagged with the nested observer's class, whose code is the only code here
         * that logs.
         */
        private val LOG = Log(CloudphoneStartupObserver::class.java)
    }

    override fun registerStartupObserver(observerBundle: ObserverRegistrar.ObserverBundle) {
        super.registerStartupObserver(observerBundle)
        observerBundle.add(CloudphoneStartupObserver())
    }

    private class CloudphoneStartupObserver : DefaultStartupLifecycleObserver {

        @Throws(StartupException::class)
        override fun onBeforeProvisioned(context: Context) {
            val isProvisioningDownloaded = Embryo.getService(ProvisioningService::class.java).hasDownloadedProvisioning()
            // Missing provisioning stops startup with a StartupException instead of letting it
            // carry on unprovisioned.
            if (!isProvisioningDownloaded) {
                throw StartupException("Cannot start application without downloaded provisioning")
            }
            val isPreferencesCreated = CloudphonePreferences.createPreferences()
            // A failed preference creation does not throw: it logs, asks the Necromancer to reset
            // and restart the app with false, and this method then returns normally.
            if (!isPreferencesCreated) {
                LOG.error("Failed to create Cloudphone context, resetting the app")
                Embryo.getService(Necromancer::class.java).resetAndRestart(false)
            }
        }

        override fun onAfterSDKLoaded(context: Context) {
            CloudphonePreferences.createInitialContext()
        }

        override fun onAfterRuntimeServicesStarted(context: Context) {
            val mainHandler = Handler(Looper.getMainLooper())
            // The teardown is posted to the main looper 1000 ms later, so the initial context from
            // onAfterSDKLoaded lives a little past this callback.
            mainHandler.postDelayed({
                CloudphonePreferences.teardownInitialContext()
            }, 1000)
        }

        override fun onAfterPersistentServicesStarted(context: Context) {
            // TrackingService is bound to the CloudphoneTrackingImpl constructor reference, so the
            // SDK registry builds the tracking implementation itself.
            SDKServices.registerServices { registry ->
                registry.register(TrackingService::class.java, ::CloudphoneTrackingImpl)
            }
        }
    }
}
