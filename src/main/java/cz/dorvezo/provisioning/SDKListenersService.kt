/*
 * Declares registration of call repository listeners, each returning a Disposable that undoes it.
 */
package cz.dorvezo.provisioning

import cz.dorvezo.commons.Disposable
import cz.dorvezo.libsoftphone.support.Listeners
import cz.dorvezo.startup.ApplicationServices

interface SDKListenersService : ApplicationServices.Service {
    /**
     * Hands the listener to the SDK; disposing takes it back.
     */
    fun register(listener: Listeners.OnCallRepositoryChanged): Disposable
}
