/*
 * Declares the service that checks the user's age signals and reports the outcome as a stream of
 * AgeSignal values, with a LiveData adapter for UI code. A result is verified with an adult flag,
 * failed with a VerificationError, or pending.
 */
package cz.dorvezo.agesignals.service

import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import cz.dorvezo.startup.ApplicationServices
import cz.dorvezo.startup.ServiceRuntimeLevel
import kotlinx.coroutines.flow.Flow

@ServiceRuntimeLevel(ApplicationServices.RuntimeLevel.Persistent)
public interface AgeSignalsService : ApplicationServices.Service {

    public fun verifyUserAgeSignals(): Flow<AgeSignal>

    public fun verifyUserAgeSignalsLiveData(): LiveData<AgeSignal> {
        // asLiveData starts collecting the flow when the LiveData gains an active observer.
        return verifyUserAgeSignals().asLiveData()
    }

    public sealed interface AgeSignal {

        /**
         * isUserAdult is nullable, so a verified result may carry no adult decision at all.
         */
        public data class Verified(
             val isUserAdult: Boolean?
        ) : AgeSignal

        public data class VerificationFailed(
             val error: VerificationError
        ) : AgeSignal

        public data object VerificationPending : AgeSignal

    }

    public sealed interface VerificationError {

        public data object NoError : VerificationError

        public data object NoNetwork : VerificationError

        public data object TimeOut : VerificationError

        public data object GooglePlayServicesOutdated : VerificationError

        public data object GooglePlayStoreOutdated : VerificationError

        public data object UnknownUserStatus : VerificationError

        public data object Cancelled : VerificationError

        public data object UnauthorizedAppInstallation : VerificationError
    }
}
