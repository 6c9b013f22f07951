/*
 * Supplies the Cloudphone implementations of shared application services to the service bundle,
 * after the base GUI registrar has added its own. Most entries give a factory that builds a new
 * object each time it is invoked. Where one Cloudphone class serves several interfaces, a shared
 * Kotlin lazy holder makes all of those interfaces resolve to the same single instance, created on
 * first request.
 */
package cz.dorvezo.cloudsoftphone.app

import android.content.Context
import cz.dorvezo.cloudsoftphone.ageverification.CloudphoneAgeVerificationUIService
import cz.dorvezo.cloudsoftphone.browser.CloudphoneWebviewSettingsServiceImpl
import cz.dorvezo.cloudsoftphone.chime.ChimeCalendarProviderService
import cz.dorvezo.cloudsoftphone.chime.notification.ChimeNotificationService
import cz.dorvezo.cloudsoftphone.contact.CloudphoneCalendarProviderServiceImpl
import cz.dorvezo.cloudsoftphone.deeplink.CloudphoneDeeplinkDispatcherServiceImpl
import cz.dorvezo.cloudsoftphone.deeplink.CloudphoneDeeplinkServiceImpl
import cz.dorvezo.cloudsoftphone.notification.impl.CloudphoneCommonNotificationServiceImpl
import cz.dorvezo.cloudsoftphone.providers.ProvidersInfoServiceCloudphoneImpl
import cz.dorvezo.cloudsoftphone.provisioning.CloudphoneProvisioningServiceImpl
import cz.dorvezo.cloudsoftphone.provisioning.InitialScreenService
import cz.dorvezo.cloudsoftphone.provisioning.InitialScreenServiceImpl
import cz.dorvezo.cloudsoftphone.push.CloudphoneNotificationsChannelsServiceImpl
import cz.dorvezo.cloudsoftphone.reset.CloudNecromancer
import cz.dorvezo.cloudsoftphone.reset.CloudNecromancerImpl
import cz.dorvezo.cloudsoftphone.reset.CloudTerminator
import cz.dorvezo.cloudsoftphone.reset.CloudTerminatorImpl
import cz.dorvezo.cloudsoftphone.wizard.CloudphoneWizardFragmentServiceImpl
import cz.dorvezo.deeplink.DeeplinkDispatcherService
import cz.dorvezo.deeplink.DeeplinkService
import cz.dorvezo.notification.GuiNotificationService
import cz.dorvezo.notification.NotificationsChannelsService
import cz.dorvezo.placeholder.service.CloudphoneInitialPlaceholderServiveImpl
import cz.dorvezo.placeholder.service.InitialPlaceholderService
import cz.dorvezo.providers.ProvidersInfoService
import cz.dorvezo.provisioning.ProvisioningService
import cz.dorvezo.reset.Necromancer
import cz.dorvezo.reset.Terminator
import cz.dorvezo.softphone.ageverification.AgeVerificationUIService
import cz.dorvezo.softphone.app.GuiSoftphoneServiceRegistrar
import cz.dorvezo.softphone.app.TabRegistrarService
import cz.dorvezo.softphone.browser.WebviewSettingsService
import cz.dorvezo.softphone.contact.CalendarProviderService
import cz.dorvezo.softphone.notification.SoftphoneNotificationService
import cz.dorvezo.startup.ServiceRegistrar
import cz.dorvezo.wizard.WizardFragmentService

open class CloudphoneServiceRegistrar : GuiSoftphoneServiceRegistrar() {
    override fun registerServices(context: Context, serviceBundle: ServiceRegistrar.ServiceBundle) {
        // Base registrations run first, so every entry below is added after them and can take the
        // place of a base entry for the same interface if the bundle keeps the later one.
        super.registerServices(context, serviceBundle)
        // Each lambda is a factory, so nothing is built during registration, only when the bundle
        // invokes it.
        serviceBundle(InitialScreenService::class) { InitialScreenServiceImpl() }
        serviceBundle(ProvisioningService::class) { CloudphoneProvisioningServiceImpl() }
        serviceBundle(DeeplinkService::class) { CloudphoneDeeplinkServiceImpl() }
        serviceBundle(ProvidersInfoService::class) { ProvidersInfoServiceCloudphoneImpl() }
        serviceBundle(NotificationsChannelsService::class) { CloudphoneNotificationsChannelsServiceImpl() }
        serviceBundle(WizardFragmentService::class) { CloudphoneWizardFragmentServiceImpl() }
        serviceBundle(DeeplinkDispatcherService::class) { CloudphoneDeeplinkDispatcherServiceImpl() }
        // Cloudphone has only one notification service impl used as several services
        val commonNotificationServiceLazy = lazy { CloudphoneCommonNotificationServiceImpl() }
        // The three notification interfaces read the same lazy value, so any state the
        // implementation holds is shared among them; giving one of them its own new instance would
        // split that state.
        serviceBundle(SoftphoneNotificationService::class) { commonNotificationServiceLazy.value }
        serviceBundle(ChimeNotificationService::class) { commonNotificationServiceLazy.value }
        serviceBundle(GuiNotificationService::class) { commonNotificationServiceLazy.value }
        serviceBundle(TabRegistrarService::class) { CloudphoneTabRegistrarServiceImpl() }
        // Cloudphone has only one calendar service impl used as several services
        val calendarProviderLazy = lazy { CloudphoneCalendarProviderServiceImpl() }
        // Both calendar interfaces get one CloudphoneCalendarProviderServiceImpl, so callers of
        // either see the same object.
        serviceBundle(CalendarProviderService::class) { calendarProviderLazy.value }
        serviceBundle(ChimeCalendarProviderService::class) { calendarProviderLazy.value }
        serviceBundle(WebviewSettingsService::class) { CloudphoneWebviewSettingsServiceImpl() }
        // Cloudphone has only one necromancer service impl used as several services
        val cloudNecromancerLazy = lazy { CloudNecromancerImpl() }
        serviceBundle(CloudNecromancer::class) { cloudNecromancerLazy.value }
        // Necromancer, which the startup observer uses for resetAndRestart, resolves to the same
        // CloudNecromancerImpl as CloudNecromancer.
        serviceBundle(Necromancer::class) { cloudNecromancerLazy.value }
        // The terminator uses the same sharing pattern: CloudTerminator and Terminator both return
        // this one instance.
        val terminatorLazy = lazy { CloudTerminatorImpl() }
        serviceBundle(CloudTerminator::class) { terminatorLazy.value }
        serviceBundle(Terminator::class) { terminatorLazy.value }
        serviceBundle(InitialPlaceholderService::class) { CloudphoneInitialPlaceholderServiveImpl() }
        // This subclass adds a check that skips the age-verification UI on InitialActivityBase
        // screens.
        serviceBundle(AgeVerificationUIService::class) { CloudphoneAgeVerificationUIService() }
    }
}
