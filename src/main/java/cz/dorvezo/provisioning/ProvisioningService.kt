/*
 * Declares a check of the provisioning state and a callback-based reprovisioning as one
 * application service.
 */
package cz.dorvezo.provisioning

import cz.dorvezo.startup.ApplicationServices

interface ProvisioningService : ApplicationServices.Service {

    fun hasDownloadedProvisioning(): Boolean

    /**
     * Downloads the provisioning again and remakes the app preferences from it; the callback gets
     * the result once, on the main thread.
     */
    fun reprovision(callback: (Boolean) -> Unit)
}
