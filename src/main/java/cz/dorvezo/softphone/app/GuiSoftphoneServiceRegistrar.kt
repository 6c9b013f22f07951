/*
 * Binds three service types to constructor references, which Embryo calls only when a type is
 * first requested or its startup stage comes. Any registrar run later can rebind these types,
 * since a later binding replaces an earlier one.
 */
package cz.dorvezo.softphone.app

import android.content.Context
import cz.dorvezo.provisioning.PreferenceKeyService
import cz.dorvezo.provisioning.PreferenceKeyServiceImpl
import cz.dorvezo.provisioning.SDKListenersService
import cz.dorvezo.provisioning.SDKListenersServiceImpl
import cz.dorvezo.softphone.ageverification.AgeVerificationUIService
import cz.dorvezo.startup.ServiceRegistrar

open class GuiSoftphoneServiceRegistrar : ServiceRegistrar {
    override fun registerServices(context: Context, serviceBundle: ServiceRegistrar.ServiceBundle) {
        serviceBundle(AgeVerificationUIService::class, ::AgeVerificationUIService)
        serviceBundle(PreferenceKeyService::class, ::PreferenceKeyServiceImpl)
        serviceBundle(SDKListenersService::class, ::SDKListenersServiceImpl)
    }
}
