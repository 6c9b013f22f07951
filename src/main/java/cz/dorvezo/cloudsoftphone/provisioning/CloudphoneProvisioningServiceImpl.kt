/*
 * Answers provisioning questions from the file that InitialDownloader writes. It reprovisions on a
 * worker thread that reports back on the main looper.
 */
package cz.dorvezo.cloudsoftphone.provisioning

import android.os.Handler
import android.os.Looper
import cz.dorvezo.cloudsoftphone.InitialDownloader
import cz.dorvezo.preferences.CloudphonePreferences
import cz.dorvezo.provisioning.ProvisioningService
import cz.dorvezo.startup.ApplicationServices
import kotlin.concurrent.thread

class CloudphoneProvisioningServiceImpl : ApplicationServices.ServiceImpl(), ProvisioningService {

    override fun hasDownloadedProvisioning(): Boolean = InitialDownloader.provisioningFile(this).exists()

    override fun reprovision(callback: (Boolean) -> Unit) {
        thread(name = "Reprovisioning") {
            // Because of &&, the preferences are not rewritten when the download fails, so result
            // is true only when both steps succeed.
            val result = InitialDownloader.download(this) && CloudphonePreferences.createPreferences()
            Handler(Looper.getMainLooper()).post { callback(result) }
        }
    }
}
