/*
 * Registers listeners with InstanceExt.Calls and gives back a Disposable that removes that same
 * listener.
 */
package cz.dorvezo.provisioning

import cz.dorvezo.commons.Disposable
import cz.dorvezo.libsoftphone.InstanceExt
import cz.dorvezo.libsoftphone.support.Listeners
import cz.dorvezo.startup.ApplicationServices

class SDKListenersServiceImpl : ApplicationServices.ServiceImpl(), SDKListenersService {

    override fun register(listener: Listeners.OnCallRepositoryChanged): Disposable {
        InstanceExt.Calls.addListener(listener)
        return Disposable { InstanceExt.Calls.removeListener(listener) }
    }
}
