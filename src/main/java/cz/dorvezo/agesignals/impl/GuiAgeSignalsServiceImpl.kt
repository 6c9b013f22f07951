/*
 * Exposes a Play age-signals check as a Flow for the app's service layer. verifyUserAgeSignals
 * emits a pending state and then suspends in checkAgeSignals, which turns the Play Task callbacks
 * into a coroutine and resumes from whichever listener fires. Successful results, known API errors
 * and cancellation all become an AgeSignal through the two asAgeSignal mappers. Only an unmapped
 * error comes back as a failed Result, and the flow replaces it with a TimeOut failure.
 */
package cz.dorvezo.agesignals.impl

import android.content.Context

import com.google.android.play.agesignals.AgeSignalsException
import com.google.android.play.agesignals.AgeSignalsManager
import com.google.android.play.agesignals.AgeSignalsManagerFactory
import com.google.android.play.agesignals.AgeSignalsRequest
import com.google.android.play.agesignals.AgeSignalsResult
import com.google.android.play.agesignals.model.AgeSignalsErrorCode
import com.google.android.play.agesignals.model.AgeSignalsVerificationStatus

import cz.dorvezo.agesignals.AgeSignalsLogProvider
import cz.dorvezo.agesignals.service.AgeSignalsService
import cz.dorvezo.startup.ApplicationServices

import kotlin.coroutines.resume

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.cancellable
import kotlinx.coroutines.flow.flow

/**
 * The factory defaults to the Play library's own creator. It is called on every check with this
 * service as the Context, so each check builds a new manager.
 */
internal open class GuiAgeSignalsServiceImpl(
        private val ageSignalsManagerFactory: (Context) -> AgeSignalsManager =
                AgeSignalsManagerFactory::create
) : ApplicationServices.ServiceImpl(), AgeSignalsService {

    /**
     * Collectors see VerificationPending first and then one final signal, so the flow completes
     * after two emissions unless it is cancelled in between.
     */
    override fun verifyUserAgeSignals(): Flow<AgeSignalsService.AgeSignal> {
        return flow {
            emit(AgeSignalsService.AgeSignal.VerificationPending)
            // getOrDefault only acts on a failed Result; for example, an AgeSignalsException whose
            // code the mapper does not list becomes VerificationFailed(TimeOut) here.
            val ageSignal = checkAgeSignals()
                    .getOrDefault(AgeSignalsService.AgeSignal.VerificationFailed(AgeSignalsService.VerificationError.TimeOut))
            emit(ageSignal)
        }.cancellable()
    }

    private suspend fun checkAgeSignals(): Result<AgeSignalsService.AgeSignal> {
        return suspendCancellableCoroutine { continuation ->
            ageSignalsManagerFactory(this)
                    .checkAgeSignals(AgeSignalsRequest.builder().build())
                    .addOnSuccessListener { ageSignalsResult ->
                        val result = ageSignalsResult.asAgeSignal()
                        LOG.info("Age signals check: succeeded, result=%s", result)
                        continuation.resume(Result.success(result))
                    }
                    .addOnFailureListener { error ->
                        val apiError = error.asAgeSignal()
                        if (apiError != null) {
                            LOG.info("Age signals check: API error resolved to %s", apiError)
                        } else {
                            // Errors that are not an AgeSignalsException map to NO_ERROR, so
                            // reaching this branch means the cast succeeds and an unmapped code is
                            // logged.
                            val errorCode = (error as? AgeSignalsException)?.errorCode
                            LOG.info("Age signals check: unknown error (code=%s)", errorCode)
                        }
                        continuation.resume(
                                if (apiError != null) Result.success(apiError)
                                else Result.failure(error),
                        )
                    }
                    .addOnCanceledListener {
                        LOG.info("Age signals check: cancelled")
                        // A cancelled Task is reported as a successful value rather than a
                        // failure, so it never falls through to the TimeOut default.
                        continuation.resume(Result.success(AgeSignalsService.AgeSignal.VerificationFailed(
                                AgeSignalsService.VerificationError.Cancelled)))
                    }
            // The handler is empty, so cancelling the collector does not stop the Play Task; a
            // listener that fires afterwards resumes an already cancelled continuation, and its
            // value is dropped.
            continuation.invokeOnCancellation {
                // Nothing to do on cancellation
            }
        }
    }

    private fun AgeSignalsResult.asAgeSignal(): AgeSignalsService.AgeSignal {
        // A null status fails with NoError. The supervised and declared statuses depend on
        // ageLower, and any status not listed fails with UnknownUserStatus.
        return when (userStatus()) {
            null -> AgeSignalsService.AgeSignal.VerificationFailed(
                    AgeSignalsService.VerificationError.NoError)
            // VERIFIED counts as adult without looking at ageLower.
            AgeSignalsVerificationStatus.VERIFIED -> AgeSignalsService.AgeSignal.Verified(true)
            // These statuses defer to isUserAdult, so Verified may carry null when the result has
            // no ageLower.
            AgeSignalsVerificationStatus.SUPERVISED,
            AgeSignalsVerificationStatus.SUPERVISED_APPROVAL_PENDING,
            AgeSignalsVerificationStatus.DECLARED -> AgeSignalsService.AgeSignal.Verified(
                    isUserAdult(this))
            AgeSignalsVerificationStatus.SUPERVISED_APPROVAL_DENIED -> AgeSignalsService.AgeSignal.Verified(false)
            else -> AgeSignalsService.AgeSignal.VerificationFailed(
                    AgeSignalsService.VerificationError.UnknownUserStatus)
        }
    }

    // Exceptions other than AgeSignalsException are treated as NO_ERROR
    private fun Exception.asAgeSignal(): AgeSignalsService.AgeSignal? {
        // Any non-AgeSignalsException maps to NO_ERROR, so this returns null only for an
        // AgeSignalsException with an unmapped code.
        return when ((this as? AgeSignalsException)?.errorCode ?: AgeSignalsErrorCode.NO_ERROR) {
            // API_NOT_AVAILABLE is reported the same way as NO_ERROR, not as an installation
            // problem.
            AgeSignalsErrorCode.API_NOT_AVAILABLE,
            AgeSignalsErrorCode.NO_ERROR -> AgeSignalsService.AgeSignal.VerificationFailed(
                    AgeSignalsService.VerificationError.NoError)
            AgeSignalsErrorCode.NETWORK_ERROR -> AgeSignalsService.AgeSignal.VerificationFailed(
                    AgeSignalsService.VerificationError.NoNetwork)
            // Binding failures and Play Store install problems are all reported as an outdated
            // Play Store.
            AgeSignalsErrorCode.PLAY_STORE_VERSION_OUTDATED,
            AgeSignalsErrorCode.CANNOT_BIND_TO_SERVICE,
            AgeSignalsErrorCode.PLAY_STORE_NOT_FOUND -> {
                AgeSignalsService.AgeSignal.VerificationFailed(
                        AgeSignalsService.VerificationError.GooglePlayStoreOutdated)
            }
            AgeSignalsErrorCode.PLAY_SERVICES_VERSION_OUTDATED,
            AgeSignalsErrorCode.PLAY_SERVICES_NOT_FOUND -> AgeSignalsService.AgeSignal.VerificationFailed(
                    AgeSignalsService.VerificationError.GooglePlayServicesOutdated)
            AgeSignalsErrorCode.APP_NOT_OWNED -> {
                AgeSignalsService.AgeSignal.VerificationFailed(
                        AgeSignalsService.VerificationError.UnauthorizedAppInstallation)
            }
            else -> null
        }
    }

    private fun isUserAdult(result: AgeSignalsResult): Boolean? {
        // Only the lower bound is checked: an ageLower of 17 gives false, 18 gives true, and a
        // missing ageLower gives null.
        return result.ageLower()?.let { ageLower -> ageLower >= 18 }
    }

    companion object {

        /**
         * Uses the shared AgeSignals log, scoped to this class.
         */
        private val LOG = AgeSignalsLogProvider.createLog(GuiAgeSignalsServiceImpl::class.java)

    }

}
