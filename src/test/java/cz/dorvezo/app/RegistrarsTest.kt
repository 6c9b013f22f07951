/*
 * Checks the bindings left after a full start with the never strategy and no Play manager. That
 * start runs GuiServiceRegistrar, CloudphoneServiceRegistrar and an empty registrar, in that
 * order. Every listed type must resolve to exactly its listed class and return the same object on
 * a repeated request. The types in each shared group must resolve to a single object. The map is
 * thus the expected result of later bindings replacing earlier ones.
 */
package cz.dorvezo.app

import cz.dorvezo.TestApp
import cz.dorvezo.adc.DebugBroadcastNativeBridge
import cz.dorvezo.adc.SendSipLogToADCService
import cz.dorvezo.agesignals.impl.GuiAgeSignalsServiceImpl
import cz.dorvezo.agesignals.impl.GuiAgeVerificationResultStorageServiceImpl
import cz.dorvezo.agesignals.service.AgeSignalsService
import cz.dorvezo.agesignals.storage.AgeVerificationResultStorageService
import cz.dorvezo.appinterface.GuiAppInterfaceService
import cz.dorvezo.appinterface.GuiAppInterfaceServiceImpl
import cz.dorvezo.backup.BackupService
import cz.dorvezo.backup.BackupServiceImpl
import cz.dorvezo.browser.WebViewDebugService
import cz.dorvezo.browser.service.urlcommand.GuiUrlCommandServiceImpl
import cz.dorvezo.browser.service.urlcommand.UrlCommandService
import cz.dorvezo.browser.service.useragent.UserAgentService
import cz.dorvezo.browser.service.useragent.UserAgentServiceImpl
import cz.dorvezo.cloudsoftphone.ageverification.CloudphoneAgeVerificationUIService
import cz.dorvezo.cloudsoftphone.app.CloudphoneTabRegistrarServiceImpl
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
import cz.dorvezo.content.CallActionSheetService
import cz.dorvezo.content.CallActionSheetServiceImpl
import cz.dorvezo.data.contenturi.ContentUriResolverService
import cz.dorvezo.data.contenturi.ContentUriResolverServiceImpl
import cz.dorvezo.deeplink.DeeplinkDispatcherService
import cz.dorvezo.deeplink.DeeplinkService
import cz.dorvezo.deeplink.SupportedSchemesService
import cz.dorvezo.deeplink.SupportedSchemesServiceImpl
import cz.dorvezo.dialog.ShareFileDialogService
import cz.dorvezo.dialog.ShareFileDialogServiceImpl
import cz.dorvezo.lifecycle.ComponentCallbacksService
import cz.dorvezo.lifecycle.ComponentCallbacksServiceImpl
import cz.dorvezo.media.playback.AudioPlaybackProviderService
import cz.dorvezo.media.playback.AudioPlaybackProviderServiceImpl
import cz.dorvezo.network.NetworkService
import cz.dorvezo.network.NetworkServiceImpl
import cz.dorvezo.notification.GuiNotificationService
import cz.dorvezo.notification.LocationNotificationService
import cz.dorvezo.notification.LocationNotificationServiceGuiImpl
import cz.dorvezo.notification.NotificationsChannelsService
import cz.dorvezo.placeholder.service.CloudphoneInitialPlaceholderServiveImpl
import cz.dorvezo.placeholder.service.InitialPlaceholderService
import cz.dorvezo.providers.ProvidersInfoService
import cz.dorvezo.provisioning.PreferenceKeyService
import cz.dorvezo.provisioning.PreferenceKeyServiceImpl
import cz.dorvezo.provisioning.ProvisioningService
import cz.dorvezo.provisioning.SDKListenersService
import cz.dorvezo.provisioning.SDKListenersServiceImpl
import cz.dorvezo.reset.InteractionsInhibitor
import cz.dorvezo.reset.InteractionsInhibitorImpl
import cz.dorvezo.reset.Necromancer
import cz.dorvezo.reset.Terminator
import cz.dorvezo.softphone.ageverification.AgeVerificationUIService
import cz.dorvezo.softphone.app.TabRegistrarService
import cz.dorvezo.softphone.browser.WebviewSettingsService
import cz.dorvezo.softphone.contact.CalendarProviderService
import cz.dorvezo.softphone.notification.SoftphoneNotificationService
import cz.dorvezo.startup.ApplicationServices
import cz.dorvezo.startup.Embryo
import cz.dorvezo.wizard.WizardFragmentService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Robolectric creates the application from the manifest, and TestApp.app casts it to
 * CloudphoneApplication.
 */
@RunWith(RobolectricTestRunner::class)
class RegistrarsTest {

    /**
     * Runs after each test: services stop in reverse order and the server's document is cleared,
     * so the next test starts without one.
     */
    @After
    fun tearDown() = TestApp.stop()

    @Test
    fun everyBoundTypeResolvesToItsImplementationOnce() {
        // With no manager, the empty registrar binds nothing, so AgeSignalsService keeps
        // GuiAgeSignalsServiceImpl. start also downloads the document first and fails the test if
        // that download does not succeed.
        TestApp.start("ageVerificationStrategy=never")
        // Keys are requested types and values are the runtime class expected for each; a type
        // mapped to itself is bound under its own class. Entries after the first comment are bound
        // by more than one registrar, so only the binding CloudphoneServiceRegistrar leaves may
        // show; for example, AgeVerificationUIService must come back as
        // CloudphoneAgeVerificationUIService. Entries after the second comment share an instance,
        // which is checked again below. mapOf keeps insertion order, so requests run top to bottom
        // and lazily built services are built in that order.
        val bindings = mapOf(
            CallActionSheetService::class.java to CallActionSheetServiceImpl::class.java,
            ComponentCallbacksService::class.java to ComponentCallbacksServiceImpl::class.java,
            UrlCommandService::class.java to GuiUrlCommandServiceImpl::class.java,
            SendSipLogToADCService::class.java to SendSipLogToADCService::class.java,
            DebugBroadcastNativeBridge::class.java to DebugBroadcastNativeBridge::class.java,
            NetworkService::class.java to NetworkServiceImpl::class.java,
            LocationNotificationService::class.java to LocationNotificationServiceGuiImpl::class.java,
            GuiAppInterfaceService::class.java to GuiAppInterfaceServiceImpl::class.java,
            WebViewDebugService::class.java to WebViewDebugService::class.java,
            SupportedSchemesService::class.java to SupportedSchemesServiceImpl::class.java,
            InteractionsInhibitor::class.java to InteractionsInhibitorImpl::class.java,
            AudioPlaybackProviderService::class.java to AudioPlaybackProviderServiceImpl::class.java,
            ShareFileDialogService::class.java to ShareFileDialogServiceImpl::class.java,
            BackupService::class.java to BackupServiceImpl::class.java,
            ContentUriResolverService::class.java to ContentUriResolverServiceImpl::class.java,
            UserAgentService::class.java to UserAgentServiceImpl::class.java,
            AgeSignalsService::class.java to GuiAgeSignalsServiceImpl::class.java,
            AgeVerificationResultStorageService::class.java to GuiAgeVerificationResultStorageServiceImpl::class.java,
            PreferenceKeyService::class.java to PreferenceKeyServiceImpl::class.java,
            SDKListenersService::class.java to SDKListenersServiceImpl::class.java,
            InitialScreenService::class.java to InitialScreenServiceImpl::class.java,
            ProvisioningService::class.java to CloudphoneProvisioningServiceImpl::class.java,
            NotificationsChannelsService::class.java to CloudphoneNotificationsChannelsServiceImpl::class.java,
            WizardFragmentService::class.java to CloudphoneWizardFragmentServiceImpl::class.java,
            DeeplinkDispatcherService::class.java to CloudphoneDeeplinkDispatcherServiceImpl::class.java,
            TabRegistrarService::class.java to CloudphoneTabRegistrarServiceImpl::class.java,
            WebviewSettingsService::class.java to CloudphoneWebviewSettingsServiceImpl::class.java,
            InitialPlaceholderService::class.java to CloudphoneInitialPlaceholderServiveImpl::class.java,
            // The Cloudphone bindings replace the Gui ones.
            DeeplinkService::class.java to CloudphoneDeeplinkServiceImpl::class.java,
            ProvidersInfoService::class.java to ProvidersInfoServiceCloudphoneImpl::class.java,
            Necromancer::class.java to CloudNecromancerImpl::class.java,
            Terminator::class.java to CloudTerminatorImpl::class.java,
            AgeVerificationUIService::class.java to CloudphoneAgeVerificationUIService::class.java,
            // Shared instances.
            SoftphoneNotificationService::class.java to CloudphoneCommonNotificationServiceImpl::class.java,
            ChimeNotificationService::class.java to CloudphoneCommonNotificationServiceImpl::class.java,
            GuiNotificationService::class.java to CloudphoneCommonNotificationServiceImpl::class.java,
            CalendarProviderService::class.java to CloudphoneCalendarProviderServiceImpl::class.java,
            ChimeCalendarProviderService::class.java to CloudphoneCalendarProviderServiceImpl::class.java,
            CloudNecromancer::class.java to CloudNecromancerImpl::class.java,
            CloudTerminator::class.java to CloudTerminatorImpl::class.java,
        )
        // Each request goes through Embryo.getService. A type not started at a RuntimeLevel stage
        // is built here, and started here if it is a ServiceImpl. A type with no binding throws
        // IllegalStateException, which fails the test.
        bindings.forEach { (type, implementation) ->
            val service = Embryo.getService(type)
            // Compares Class objects for equality, so a subclass of the listed implementation
            // fails just as a different class would.
            assertEquals(implementation, service.javaClass)
            // Checks identity, not equality. getService caches per requested type, so getting the
            // same object on a second request shows that the type's factory ran only once.
            assertSame(service, Embryo.getService(type))
        }
        // Groups whose types must resolve to one shared object. The map above already shows that
        // each group shares a class, but two instances of one class would still pass those checks,
        // so this loop compares the objects themselves.
        listOf(
            listOf(SoftphoneNotificationService::class.java, ChimeNotificationService::class.java, GuiNotificationService::class.java),
            listOf(CalendarProviderService::class.java, ChimeCalendarProviderService::class.java),
            listOf(Necromancer::class.java, CloudNecromancer::class.java),
            listOf(Terminator::class.java, CloudTerminator::class.java),
        ).forEach { types: List<Class<out ApplicationServices.Service>> ->
            assertEquals(1, types.map { Embryo.getService(it) }.distinct().size)
        }
    }
}
