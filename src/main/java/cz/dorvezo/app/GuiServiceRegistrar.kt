/*
 * Supplies the GUI build's service bindings: registerServices pairs each service type with a
 * constructor reference for its implementation and hands both to the bundle. No instances are made
 * here, since only function references are passed; what the bundle does with them decides when
 * construction happens. Most entries map an interface to a separately named implementation class,
 * while three bind a class to its own constructor.
 */
package cz.dorvezo.app

import android.content.Context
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
import cz.dorvezo.content.CallActionSheetService
import cz.dorvezo.content.CallActionSheetServiceImpl
import cz.dorvezo.data.contenturi.ContentUriResolverService
import cz.dorvezo.data.contenturi.ContentUriResolverServiceImpl
import cz.dorvezo.deeplink.DeeplinkService
import cz.dorvezo.deeplink.EmptyDeeplinkServiceImpl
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
import cz.dorvezo.notification.LocationNotificationService
import cz.dorvezo.notification.LocationNotificationServiceGuiImpl
import cz.dorvezo.providers.ProvidersInfoService
import cz.dorvezo.providers.ProvidersInfoServiceGuiImpl
import cz.dorvezo.reset.InteractionsInhibitor
import cz.dorvezo.reset.InteractionsInhibitorImpl
import cz.dorvezo.reset.Necromancer
import cz.dorvezo.reset.NecromancerImpl
import cz.dorvezo.reset.Terminator
import cz.dorvezo.reset.TerminatorImpl
import cz.dorvezo.startup.ServiceRegistrar

/**
 * Implements ServiceRegistrar for the GUI side; it holds no state, so all of its work is the
 * single registerServices call.
 */
class GuiServiceRegistrar : ServiceRegistrar {

    /**
     * Each call pairs a service's KClass key with a constructor reference. Adding a service means
     * adding one such call, with an implementation whose constructor fits what the bundle accepts.
     */
    override fun registerServices(context: Context, serviceBundle: ServiceRegistrar.ServiceBundle) {

        serviceBundle(CallActionSheetService::class, ::CallActionSheetServiceImpl)
        serviceBundle(ComponentCallbacksService::class, ::ComponentCallbacksServiceImpl)
        serviceBundle(UrlCommandService::class, ::GuiUrlCommandServiceImpl)
        // SendSipLogToADCService and DebugBroadcastNativeBridge are concrete classes registered
        // under their own type, so the key and the constructed class are the same.
        serviceBundle(SendSipLogToADCService::class, ::SendSipLogToADCService)
        serviceBundle(DebugBroadcastNativeBridge::class, ::DebugBroadcastNativeBridge)
        serviceBundle(NetworkService::class, ::NetworkServiceImpl)
        serviceBundle(ProvidersInfoService::class, ::ProvidersInfoServiceGuiImpl)
        serviceBundle(LocationNotificationService::class, ::LocationNotificationServiceGuiImpl)
        serviceBundle(GuiAppInterfaceService::class, ::GuiAppInterfaceServiceImpl)
        // In this registrar, DeeplinkService is paired with EmptyDeeplinkServiceImpl rather than
        // with a class named after the service itself.
        serviceBundle(DeeplinkService::class, ::EmptyDeeplinkServiceImpl)
        // WebViewDebugService, like the two classes above, serves as both its own key and its own
        // implementation.
        serviceBundle(WebViewDebugService::class, ::WebViewDebugService)
        serviceBundle(SupportedSchemesService::class, ::SupportedSchemesServiceImpl)
        serviceBundle(Necromancer::class, ::NecromancerImpl)
        serviceBundle(Terminator::class, ::TerminatorImpl)
        serviceBundle(InteractionsInhibitor::class, ::InteractionsInhibitorImpl)
        serviceBundle(AudioPlaybackProviderService::class, ::AudioPlaybackProviderServiceImpl)
        serviceBundle(ShareFileDialogService::class, ::ShareFileDialogServiceImpl)
        serviceBundle(BackupService::class, ::BackupServiceImpl)
        serviceBundle(ContentUriResolverService::class, ::ContentUriResolverServiceImpl)
        serviceBundle(UserAgentService::class, ::UserAgentServiceImpl)
        // The age signals service and its result storage are paired with GUI-specific
        // implementations. The storage key is AgeVerificationResultStorageService, not the
        // AgeVerificationResultStorage interface.
        serviceBundle(AgeSignalsService::class, ::GuiAgeSignalsServiceImpl)
        serviceBundle(
            AgeVerificationResultStorageService::class,
            ::GuiAgeVerificationResultStorageServiceImpl
        )
    }
}
