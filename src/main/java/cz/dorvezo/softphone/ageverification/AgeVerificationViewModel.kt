/*
 * Runs the app's age check and turns each outcome into dialog state for a screen.
 * AgeVerificationViewModel watches the stored age status. It maps each status to a stream of age
 * signals, either a live service query or a replay of the stored result, and feeds each signal to
 * handleAgeSignal. Each handler writes the new status back to storage, which closes the loop, and
 * publishes a DialogUiState through uiState. Button callbacks inside that state call back into the
 * view model to retry, cancel or end the process. An external link is published as a
 * ReferenceUiState for the screen to open.
 */
package cz.dorvezo.softphone.ageverification

import android.content.Context
import android.content.Intent
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.annotation.VisibleForTesting
import androidx.core.net.toUri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import cz.dorvezo.agesignals.service.AgeSignalsService
import cz.dorvezo.agesignals.storage.AgeVerificationResultStorageService
import cz.dorvezo.agesignals.storage.UserAgeStatus
import cz.dorvezo.android.commonsKt.delayAtLeast
import cz.dorvezo.gui.R
import cz.dorvezo.preferences.GuiPreferences
import cz.dorvezo.provisioning.ProvisioningService
import cz.dorvezo.reset.Necromancer
import cz.dorvezo.reset.ResetMode
import cz.dorvezo.startup.Embryo
import kotlin.coroutines.resume
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update

/**
 * Holds one verification collection at a time in verification and replaces it on each restart. The
 * four services default to Embryo lookups and can be passed in directly. Any status other than
 * Adult when the view model is cleared ends the process.
 */
@OptIn(ExperimentalCoroutinesApi::class)
internal class AgeVerificationViewModel(
    private val verificationStorage: AgeVerificationResultStorageService = Embryo.getService(AgeVerificationResultStorageService::class.java),
    private val ageSignalsService: AgeSignalsService = Embryo.getService(AgeSignalsService::class.java),
    private val necromancer: Necromancer = Embryo.getService(Necromancer::class.java),
    private val provisioningService: ProvisioningService = Embryo.getService(ProvisioningService::class.java)
) : ViewModel() {
    /**
     * Passed as delayTime to delayAtLeast for every mapped signal stream, with a predicate that is
     * true for non-pending signals.
     */
    internal val minDisplayTime = 2.seconds

    /**
     * What the dialog shows: a spinner-style progress state, a failure with buttons, or success.
     */
    sealed interface DialogUiState {
        /**
         * onCancel pairs a string resource for the button label with the action it runs.
         */
        data class VerificationInProgress(
            @StringRes val title: Int,
            @DrawableRes val icon: Int = cz.dorvezo.gui.softphone.R.drawable.ic_age_verification,
            @StringRes val message: Int? = null,
            val onCancel: Pair<Int, () -> Unit>
        ) : DialogUiState

        /**
         * Each optional pair is a label resource plus action; a null pair leaves that button slot
         * unset.
         */
        data class VerificationFailure(
            @StringRes val title: Int,
            @StringRes val errorMessage: Int,
            @DrawableRes val icon: Int = cz.dorvezo.gui.softphone.R.drawable.ic_age_verification_error,
            val positive: Pair<Int, () -> Unit>? = null,
            val negative: Pair<Int, () -> Unit>? = null,
            val neutral: Pair<Int, () -> Unit>? = null
        ) : DialogUiState

        data object VerificationSuccess : DialogUiState
    }

    /**
     * Takes a Context because a link such as the app's own store page needs the package name.
     * onResult is how the screen reports that the link was handled.
     */
    data class ReferenceUiState(
        val intentFactory: (context: Context) -> Intent,
        val onResult: () -> Unit
    )

    /**
     * The default cancel action does nothing, so cancelling is only wired up once the first
     * pending signal replaces this state.
     */
    data class UiState(
        val dialogState: DialogUiState = DialogUiState.VerificationInProgress(
            title = R.string.age_verification_checking_title,
            message = R.string.age_verification_checking_message,
            onCancel = R.string.cancel to {},
        ),
        val reference: ReferenceUiState? = null,
    )

    /**
     * Starts as an empty Job so the first cancel in verifyUserAge has something to cancel.
     */
    private var verification: Job = Job()
    private val _uiState: MutableStateFlow<UiState> = MutableStateFlow(UiState())
    val uiState = _uiState.asStateFlow()

    init {
        verifyUserAge()
    }

    /**
     * Cancels any earlier collection before starting a new one in viewModelScope. The first
     * distinctUntilChanged ignores repeated writes of the same status. flatMapLatest drops the
     * previous status's stream when a handler stores a new status.
     */
    private fun verifyUserAge() {
        verification.cancel()
        verification = verificationStorage.observeUserAgeStatus()
            .distinctUntilChanged()
            .flatMapLatest { asAgeSignalFlow(it).delayAtLeast(delayTime = minDisplayTime) { !isPending(it) } }
            // A failure right after a failure is the stored one replayed, which must not replace
            // the specific error already shown.
            .distinctUntilChanged { old, new ->
                old == new || (old is AgeSignalsService.AgeSignal.VerificationFailed && new is AgeSignalsService.AgeSignal.VerificationFailed)
            }
            .onEach { handleAgeSignal(it) }
            .launchIn(viewModelScope)
    }

    /**
     * Storing Unknown first matters because Unknown is the only status asAgeSignalFlow turns into
     * a live service query; any stored result would just be replayed.
     */
    internal fun retryVerification() {
        verificationStorage.setUserAgeStatus(UserAgeStatus.Unknown)
        verifyUserAge()
    }

    /**
     * Is called for every signal the collection emits. A pending signal only refreshes the
     * progress dialog, now with a real cancel action. For anything else, isAgeVerified decides the
     * outcome. For example, Verified with a null isUserAdult fails, and because it carries no
     * error, getError falls back to UnknownUserStatus.
     */
    internal suspend fun handleAgeSignal(ageSignal: AgeSignalsService.AgeSignal) {
        if (isPending(ageSignal)) {
            _uiState.update {
                it.copy(
                    dialogState = DialogUiState.VerificationInProgress(
                        title = R.string.age_verification_checking_title,
                        message = R.string.age_verification_checking_message,
                        onCancel = R.string.cancel to ::onVerificationCancelled
                    )
                )
            }
            return
        }
        isAgeVerified(ageSignal).fold(
            onSuccess = {
                if (it) handleVerificationPassed()
                else handleVerificationNotPassed()
            },
            onFailure = {
                handleVerificationFailed(error = ageSignal.getError() ?: AgeSignalsService.VerificationError.UnknownUserStatus)
            }
        )
    }

    /**
     * Storing Adult also decides onCleared, which then leaves the process running.
     */
    private fun handleVerificationPassed() {
        verificationStorage.setUserAgeStatus(UserAgeStatus.Adult)
        _uiState.update {
            it.copy(
                dialogState = DialogUiState.VerificationSuccess
            )
        }
    }

    /**
     * Stores Underage before anything else. When the EULA was agreed, it shows a progress dialog
     * and suspends until reprovisioning reports back. The Boolean it returns is not used. In both
     * cases the same blocked dialog follows, offering retry or terminateApp.
     */
    private suspend fun handleVerificationNotPassed() {
        verificationStorage.setUserAgeStatus(UserAgeStatus.Underage)

        if (isEulaAgreed()) {
            _uiState.update {
                it.copy(
                    dialogState = DialogUiState.VerificationInProgress(
                        title = R.string.age_verification_title,
                        onCancel = R.string.cancel to ::onVerificationCancelled
                    ),
                )
            }
            awaitReprovisioning()
        }

        _uiState.update {
            it.copy(
                dialogState = DialogUiState.VerificationFailure(
                    title = R.string.age_verification_title,
                    positive = R.string.retry to ::retryVerification,
                    negative = R.string.exit to ::terminateApp,
                    icon = cz.dorvezo.gui.softphone.R.drawable.ic_age_verification_blocked,
                    errorMessage = R.string.age_verification_underage_message
                )
            )
        }
    }

    private fun handleVerificationFailed(error: AgeSignalsService.VerificationError) {
        // A stored VerificationFailed comes back through asAgeSignalFlow as UnknownUserStatus;
        // verifyUserAge drops that replay, so the specific error shown here is kept.
        verificationStorage.setUserAgeStatus(UserAgeStatus.VerificationFailed)
        // Every case gets its own message. Most keep Retry as the positive button and
        // onVerificationDeclined as Exit. Some cases add a neutral button that publishes an
        // external link.
        val failureDialogState = when (error) {
            AgeSignalsService.VerificationError.Cancelled -> DialogUiState.VerificationFailure(
                errorMessage = R.string.age_verification_cancelled_message,
                title = R.string.age_verification_title,
                positive = R.string.retry to ::retryVerification,
                negative = R.string.exit to ::onVerificationDeclined
            )

            AgeSignalsService.VerificationError.TimeOut -> DialogUiState.VerificationFailure(
                errorMessage = R.string.age_verification_timeout_message,
                title = R.string.age_verification_title,
                positive = R.string.retry to ::retryVerification,
                negative = R.string.exit to ::onVerificationDeclined,
            )

            AgeSignalsService.VerificationError.NoNetwork -> DialogUiState.VerificationFailure(
                errorMessage = R.string.age_verification_no_network_message,
                title = R.string.age_verification_title,
                icon = cz.dorvezo.gui.softphone.R.drawable.ic_age_verification_no_network,
                positive = R.string.retry to ::retryVerification,
                negative = R.string.exit to ::onVerificationDeclined,
            )

            // Adds a link to the Google account birthday page as the neutral action.
            AgeSignalsService.VerificationError.UnknownUserStatus -> DialogUiState.VerificationFailure(
                errorMessage = R.string.age_verification_unknown_status_message,
                title = R.string.age_verification_title,
                positive = R.string.retry to ::retryVerification,
                negative = R.string.exit to ::onVerificationDeclined,
                neutral = R.string.google_account_setup_label to ::referToGoogleAccountManagement
            )

            AgeSignalsService.VerificationError.GooglePlayServicesOutdated -> DialogUiState.VerificationFailure(
                errorMessage = R.string.age_verification_play_services_outdated_message,
                title = R.string.age_verification_title,
                icon = cz.dorvezo.gui.softphone.R.drawable.ic_age_verification_update,
                positive = R.string.retry to ::retryVerification,
                negative = R.string.exit to ::onVerificationDeclined,
                neutral = R.string.google_play_services_label to ::referToGooglePlayServices
            )

            // Opens the store front rather than a details page, since isApp defaults to false.
            AgeSignalsService.VerificationError.GooglePlayStoreOutdated -> DialogUiState.VerificationFailure(
                errorMessage = R.string.age_verification_play_store_outdated_message,
                title = R.string.age_verification_title,
                icon = cz.dorvezo.gui.softphone.R.drawable.ic_age_verification_update,
                positive = R.string.retry to ::retryVerification,
                neutral = R.string.google_play_store_label to { referToPlayStore() },
                negative = R.string.exit to ::onVerificationDeclined
            )

            // Offers no retry: the positive button exits, and the neutral button opens this app's
            // own store listing.
            AgeSignalsService.VerificationError.UnauthorizedAppInstallation -> DialogUiState.VerificationFailure(
                errorMessage = R.string.age_verification_unauthorized_installation_message,
                title = R.string.age_verification_title,
                icon = cz.dorvezo.gui.softphone.R.drawable.ic_age_verification_blocked,
                positive = R.string.exit to ::onVerificationDeclined,
                neutral = R.string.google_play_store_label to { referToPlayStore(isApp = true) }
            )

            else -> DialogUiState.VerificationFailure(
                errorMessage = R.string.age_verification_unknown_status_message,
                title = R.string.age_verification_title,
                positive = R.string.retry to ::retryVerification,
                negative = R.string.exit to ::onVerificationDeclined
            )
        }

        _uiState.update {
            it.copy(dialogState = failureDialogState)
        }
    }

    /**
     * Picks how the process ends. Without an agreed EULA it wipes all data. Otherwise it logs out
     * when Logout is among the configured reset modes, and only stops the SDK if not.
     */
    internal fun terminateApp() {
        if (!isEulaAgreed()) {
            necromancer.fullyWipeEverythingAndKillProcess()
        } else {
            if (canLogout()) {
                necromancer.logoutAndKillProcess(false)
            } else {
                necromancer.stopSDKAndKillProcess()
            }
        }
    }

    /**
     * Turns the callback-based reprovision into a suspend call that resumes with the callback's
     * Boolean.
     */
    private suspend fun awaitReprovisioning(): Boolean =
        suspendCancellableCoroutine { cont ->
            provisioningService.reprovision {
                cont.resume(it)
            }
        }


    /**
     * With isApp false the link is the store root. With isApp true it becomes the details page for
     * context.packageName, so the screen's Context decides which listing opens.
     */
    private fun referToPlayStore(isApp: Boolean = false) =
        openReference { context ->
            Intent(Intent.ACTION_VIEW).apply {
                data =
                    "https://play.google.com/store${if (isApp) "/apps/details?id=${context.packageName}" else ""}".toUri()
            }
        }

    @VisibleForTesting
    internal fun referToGooglePlayServices() =
        openReference {
            Intent(Intent.ACTION_VIEW).apply {
                data = "https://play.google.com/store/apps/details?id=com.google.android.gms".toUri()
            }
        }

    @VisibleForTesting
    internal fun referToGoogleAccountManagement() =
        openReference {
            Intent(Intent.ACTION_VIEW).apply {
                data = "https://myaccount.google.com/u/1/birthday/edit".toUri()
            }
        }

    /**
     * Only records the link in state; the screen builds the Intent with its own Context. onResult
     * sets reference back to null so the state no longer carries the link.
     */
    private fun openReference(intentFactory: (context: Context) -> Intent) =
        _uiState.update {
            it.copy(
                reference = ReferenceUiState(
                    intentFactory = intentFactory,
                    onResult = {
                        _uiState.update { state ->
                            state.copy(reference = null)
                        }
                    }
                )
            )
        }

    /**
     * The collection is cancelled first, so a later signal from the running query cannot replace
     * the cancelled dialog. That also means the VerificationFailed status stored next is never
     * replayed.
     */
    internal fun onVerificationCancelled() {
        verification.cancel()
        handleVerificationFailed(AgeSignalsService.VerificationError.Cancelled)
    }

    /**
     * Unlike terminateApp, this always stops the SDK and kills the process, whatever the EULA or
     * reset modes.
     */
    internal fun onVerificationDeclined() {
        necromancer.stopSDKAndKillProcess()
    }

    /**
     * Only Unknown reaches the service. The other three statuses are replayed as single synthetic
     * signals, so a restored Adult or Underage result skips the query entirely.
     */
    internal fun asAgeSignalFlow(status: UserAgeStatus): Flow<AgeSignalsService.AgeSignal> =
        when (status) {
            UserAgeStatus.Adult -> flowOf(AgeSignalsService.AgeSignal.Verified(true))
            UserAgeStatus.Unknown -> ageSignalsService.verifyUserAgeSignals()
            UserAgeStatus.Underage -> flowOf(AgeSignalsService.AgeSignal.Verified(false))
            UserAgeStatus.VerificationFailed -> flowOf(
                AgeSignalsService.AgeSignal.VerificationFailed(
                    error = AgeSignalsService.VerificationError.UnknownUserStatus
                )
            )
        }

    /**
     * Pending is the only non-final signal. It keeps the progress dialog up and is excluded from
     * the delayAtLeast predicate.
     */
    internal fun isPending(ageSignal: AgeSignalsService.AgeSignal): Boolean =
        ageSignal is AgeSignalsService.AgeSignal.VerificationPending


    /**
     * Maps a final signal to a Boolean result or a failure. Verified(true) gives success(true) and
     * Verified(false) gives success(false), and a null age gives a failure.
     */
    private fun isAgeVerified(ageSignal: AgeSignalsService.AgeSignal): Result<Boolean> {
        return when {
            ageSignal is AgeSignalsService.AgeSignal.Verified && ageSignal.isUserAdult == true -> Result.success(true)
            ageSignal is AgeSignalsService.AgeSignal.Verified && ageSignal.isUserAdult == false -> Result.success(false)
            ageSignal is AgeSignalsService.AgeSignal.Verified && ageSignal.isUserAdult == null -> Result.failure(
                IllegalStateException("Age verification status unknown")
            )

            // A VerificationFailed carrying NoError counts as a pass, so it leads to
            // handleVerificationPassed and Adult is stored.
            ageSignal is AgeSignalsService.AgeSignal.VerificationFailed &&
                    ageSignal.error == AgeSignalsService.VerificationError.NoError -> Result.success(
                true
            )

            else -> Result.failure(IllegalStateException("Age verification failed"))
        }
    }


    /**
     * Returns null for anything other than VerificationFailed, which lets handleAgeSignal supply
     * its own default error.
     */
    private fun AgeSignalsService.AgeSignal.getError(): AgeSignalsService.VerificationError? =
        if (this is AgeSignalsService.AgeSignal.VerificationFailed) error else null

    private fun isEulaAgreed(): Boolean =
        GuiPreferences.instance().eulaAgreed.get()

    private fun canLogout(): Boolean =
        GuiPreferences.instance().resetModes.contains(ResetMode.Logout)

    /**
     * Leaving the screen with any stored status other than Adult, including Unknown while a check
     * is still running, ends the process through terminateApp.
     */
    override fun onCleared() {
        when (verificationStorage.getUserAgeStatus()) {
            UserAgeStatus.Adult -> {
                // Do nothing
            }

            else ->
                terminateApp()
        }
    }

    /**
     * Builds the view model with its Embryo-backed defaults and returns it cast to whatever
     * modelClass is requested.
     */
    class AgeVerificationViewModelFactory : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return AgeVerificationViewModel() as T
        }
    }
}
