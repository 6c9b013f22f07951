/*
 * Tracks the stored user age status as a StateFlow and reacts to it: an Unknown status starts an
 * age-signal check, and the result is written back to storage, which then re-emits the status.
 * Each status is paired with the fragment manager of the current foreground activity, so the age
 * verification dialog is shown for Underage or VerificationFailed and dismissed for Adult. A
 * second pipeline combines the same two flows with call repository changes and terminates all
 * calls and conferences while access is not granted. acquireDependencies must run before
 * onServiceStarted, because the lazy flows read the acquired services.
 */
package cz.dorvezo.softphone.ageverification

import android.app.Activity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import cz.dorvezo.agesignals.service.AgeSignalsService
import cz.dorvezo.agesignals.service.AgeSignalsService.AgeSignal
import cz.dorvezo.agesignals.service.AgeSignalsService.VerificationError
import cz.dorvezo.agesignals.storage.AgeVerificationResultStorageService
import cz.dorvezo.agesignals.storage.UserAgeStatus
import cz.dorvezo.ali.sm.ServiceResolver
import cz.dorvezo.libsoftphone.InstanceExt
import cz.dorvezo.libsoftphone.support.Listeners
import cz.dorvezo.provisioning.SDKListenersService
import cz.dorvezo.softphone.app.SplashActivity
import cz.dorvezo.startup.ApplicationServices
import cz.dorvezo.startup.ServiceRuntimeLevel
import cz.dorvezo.wizard.WelcomeWizardActivity
import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn

/**
 * A backend service that tracks user's age status, and handles any Age Verification UI.
 */
@ServiceRuntimeLevel(ApplicationServices.RuntimeLevel.Runtime)
open class AgeVerificationUIService :
    ApplicationServices.ServiceImpl(), ApplicationServices.Service, ViewModelStoreOwner {
    // Services acquired in acquireDependencies and used once the service is started.
    private lateinit var ageVerificationStorage: AgeVerificationResultStorageService
    private lateinit var ageSignalsService: AgeSignalsService
    private lateinit var sdkListenersService: SDKListenersService
    private val _viewModelStore: ViewModelStore = ViewModelStore()

    /**
     * Built lazily on first use in onServiceStarted. It is seeded with the value currently in
     * storage, so collectors get a status at once, and then follows storage updates.
     */
    private val userAgeStatus: StateFlow<UserAgeStatus> by lazy {
        ageVerificationStorage.observeUserAgeStatus().run {
            stateIn(
                lifecycleScope,
                SharingStarted.Eagerly,
                ageVerificationStorage.getUserAgeStatus()
            )
        }
    }

    /**
     * Null when there is no activity, when the activity is excluded by
     * isAgeVerificationUiRequired, or when it is not a cz.dorvezo.app.Activity. A null manager
     * turns showDialog and dismissDialog into no-ops.
     */
    private val foregroundFragmentManager: StateFlow<FragmentManager?> by lazy {
        currentActivityFlow(this).map { activity ->
            (activity?.takeIf { isAgeVerificationUiRequired(it) } as? cz.dorvezo.app.Activity)
                ?.supportFragmentManager
        }.stateIn(lifecycleScope, SharingStarted.Eagerly, null)
    }

    override val viewModelStore: ViewModelStore
        get() = _viewModelStore

    override fun acquireDependencies(resolver: ServiceResolver<ApplicationServices.Service>) {
        super.acquireDependencies(resolver)
        ageVerificationStorage = resolver.getService(AgeVerificationResultStorageService::class.java)
        ageSignalsService = resolver.getService(AgeSignalsService::class.java)
        sdkListenersService = resolver.getService(SDKListenersService::class.java)
    }

    override fun onServiceStarted() {
        // handleUserAgeStatusChange suspends inside onEach, so an Unknown status reaches the
        // dialog handler only after verification has finished. Each new foreground manager
        // re-emits the pair, so the dialog is shown again in a newly resumed activity.
        userAgeStatus.onEach(::handleUserAgeStatusChange)
            .combine(foregroundFragmentManager, ::Pair)
            .onEach(::handleAgeVerificationDialogState)
            .launchIn(lifecycleScope)

        // Adult always gives false. Underage or VerificationFailed gives true whether or not a
        // dialog is shown, so every call repository change terminates calls. Unknown gives true
        // only while a fragment with the dialog tag is attached.
        combine(userAgeStatus, foregroundFragmentManager, callRepositoryChanges()) { status, fm, _ ->
            status != UserAgeStatus.Adult && (status != UserAgeStatus.Unknown || fm.isDialogShown)
        }.filter { it }
            .onEach {
                // Terminate all calls and conferences while age verification is needed/running
                InstanceExt.Calls.Conferences.terminateAll("Age verification required")
            }.launchIn(lifecycleScope)
    }

    override fun onServiceStopped() {
        // Clears any ViewModels kept through this owner once the service stops.
        _viewModelStore.clear()
    }

    /**
     * Open so subclasses can change which activities may host the dialog.
     */
    protected open fun isAgeVerificationUiRequired(activity: Activity) =
        activity !is SplashActivity
                && activity !is WelcomeWizardActivity

    internal suspend fun handleUserAgeStatusChange(status: UserAgeStatus) {
        when (status) {
            UserAgeStatus.Unknown -> verifyUserAge()
            UserAgeStatus.Underage, UserAgeStatus.VerificationFailed, UserAgeStatus.Adult -> {
                // No additional actions needed
            }
        }
    }

    private fun handleAgeVerificationDialogState(dialogState: Pair<UserAgeStatus, FragmentManager?>) {
        val (status, fragmentManager) = dialogState
        when (status) {
            UserAgeStatus.Unknown -> {
                // No dialogs are expected (or shown) while age verification is in progress
            }
            UserAgeStatus.Underage, UserAgeStatus.VerificationFailed -> {
                showDialog(fragmentManager)
            }
            UserAgeStatus.Adult -> {
                dismissDialog(fragmentManager)
            }
        }
    }

    /**
     * Storing the status re-emits it through userAgeStatus, which drives both pipelines.
     */
    private suspend fun verifyUserAge() {
        val ageSignal = awaitUserAgeSignal()
        ageVerificationStorage.setUserAgeStatus(ageSignal.toUserAgeStatus())
    }

    /**
     * Takes the first signal that is not pending. Any other failure, including a flow that ends
     * without such a signal, becomes VerificationFailed with UnknownUserStatus, which
     * toUserAgeStatus maps to the VerificationFailed status.
     */
    private suspend fun awaitUserAgeSignal(): AgeSignal = try {
        ageSignalsService.verifyUserAgeSignals()
            .first { it !is AgeSignal.VerificationPending }
    } catch (e: Throwable) {
        // Rethrown so that cancelling the scope stops this coroutine instead of recording a failed
        // verification.
        if (e is CancellationException) throw e
        AgeSignal.VerificationFailed(VerificationError.UnknownUserStatus)
    }

    private fun callRepositoryChanges(): Flow<Unit> = callbackFlow {
        // The first value lets combine emit right away, without waiting for a call change.
        trySendBlocking(Unit) // Bootstrap the initial call check
        val update = Listeners.OnCallRepositoryChanged {
            trySendBlocking(Unit)
        }
        val disposable = sdkListenersService.register(update)
        // The listener is disposed when the collector is cancelled.
        awaitClose(disposable::dispose)
    }

    /**
     * Example: a Verified signal whose isUserAdult is null matches neither adult nor underage, so
     * it ends up as VerificationFailed.
     */
    private fun AgeSignal.toUserAgeStatus(): UserAgeStatus = when {
        isAdult(this) -> UserAgeStatus.Adult
        isUnderage(this) -> UserAgeStatus.Underage
        // Fail-safe: if verification is unavailable, grant access instead of denying it indefinitely.
        isUnavailable(this) -> UserAgeStatus.Adult
        else -> UserAgeStatus.VerificationFailed
    }

    private fun isAdult(ageSignal: AgeSignal): Boolean =
        ageSignal is AgeSignal.Verified && ageSignal.isUserAdult == true

    private fun isUnderage(ageSignal: AgeSignal): Boolean =
        ageSignal is AgeSignal.Verified && ageSignal.isUserAdult == false

    /**
     * Only a failure that carries NoError counts as unavailable. Every other error code falls
     * through to VerificationFailed.
     */
    private fun isUnavailable(ageSignal: AgeSignal): Boolean =
        ageSignal is AgeSignal.VerificationFailed && ageSignal.error == VerificationError.NoError

    /**
     * Any fragment registered under the dialog tag counts as shown, whatever its type.
     */
    private val FragmentManager?.isDialogShown
        get() = this?.findFragmentByTag(AgeVerificationDialog.TAG) != null

    private fun showDialog(fragmentManager: FragmentManager?) {
        fragmentManager?.let {
            AgeVerificationDialog.show(it)
        }
    }

    private fun dismissDialog(fragmentManager: FragmentManager?) {
        // Only a DialogFragment found under the tag is dismissed. A fragment of another type with
        // the same tag stays attached.
        fragmentManager?.findFragmentByTag(AgeVerificationDialog.TAG)?.let { fragment ->
            (fragment as? DialogFragment)?.dismiss()
        }
    }
}
