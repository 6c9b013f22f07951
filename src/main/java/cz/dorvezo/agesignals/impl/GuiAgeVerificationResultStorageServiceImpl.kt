/*
 * Exposes the user's age status through a storage chosen by the age verification strategy
 * preference. acquireDependencies builds a state flow that turns each new strategy into a storage
 * and merges it into the previous one. Reads, writes and observation all go to the storage that
 * flow currently holds, so acquireDependencies must run before any of them.
 */
package cz.dorvezo.agesignals.impl

import androidx.annotation.VisibleForTesting
import androidx.lifecycle.lifecycleScope

import cz.dorvezo.agesignals.storage.AgeVerificationResultStorageService
import cz.dorvezo.agesignals.storage.AgeVerificationStrategy
import cz.dorvezo.agesignals.storage.UserAgeStatus
import cz.dorvezo.ali.sm.ServiceResolver
import cz.dorvezo.preferences.GuiPreferences
import cz.dorvezo.provisioning.PreferenceKeyService
import cz.dorvezo.provisioning.toFlow
import cz.dorvezo.startup.ApplicationServices

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.runningReduce
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest

internal class GuiAgeVerificationResultStorageServiceImpl : ApplicationServices.ServiceImpl(),
    AgeVerificationResultStorageService {
    private lateinit var preferenceKeyService: PreferenceKeyService
    /**
     * Starts as a Never storage, so until the preference first emits, reads return Adult and
     * writes are dropped.
     */
    private lateinit var storage: StateFlow<MergerAgeVerificationResultStorage>

    override fun acquireDependencies(resolver: ServiceResolver<ApplicationServices.Service>) {
        super.acquireDependencies(resolver)

        preferenceKeyService = resolver.getService(PreferenceKeyService::class.java)

        // Observe the age verification strategy preference and react to changes.
        // Each time a change is detected, merge the previous storage with the storage
        //  that handles the new strategy to define the way data is handled.
        storage = GuiPreferences.instance().ageVerificationStrategy
            .toFlow(preferenceKeyService)
            .map(AgeVerificationStrategy::from)
            .distinctUntilChanged()
            .map(::asStorage)
            .runningReduce(MergerAgeVerificationResultStorage::merge)
            .stateIn(
                lifecycleScope,
                SharingStarted.Eagerly,
                NeverAgeVerificationStorage()
            )
    }

    override fun getUserAgeStatus(): UserAgeStatus = storage.value.getUserAgeStatus()

    override fun setUserAgeStatus(status: UserAgeStatus) {
        // The write lands in whichever storage is current at the moment of the call.
        storage.value.setUserAgeStatus(status)
    }

    /**
     * When the strategy swaps storages, transformLatest cancels the old storage's stream, so
     * subscribers follow the current one.
     */
    override fun observeUserAgeStatus(): Flow<UserAgeStatus> =
        storage.transformLatest { emitAll(it.observeUserAgeStatus()) }

    @VisibleForTesting
    internal fun asStorage(strategy: AgeVerificationStrategy): MergerAgeVerificationResultStorage {
        return when (strategy) {
            AgeVerificationStrategy.Never -> NeverAgeVerificationStorage()
            AgeVerificationStrategy.OneTime -> PersistentAgeVerificationStorage(context = this)
            AgeVerificationStrategy.OnAppStart -> RuntimeAgeVerificationStorage(context = this)
        }
    }
}
