/*
 * Serves the Never strategy: reads and observation report Adult, writes are ignored, and merging
 * hands control to the incoming storage.
 */
package cz.dorvezo.agesignals.impl

import cz.dorvezo.agesignals.storage.UserAgeStatus

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

internal class NeverAgeVerificationStorage : MergerAgeVerificationResultStorage {
    override fun getUserAgeStatus(): UserAgeStatus = UserAgeStatus.Adult

    override fun setUserAgeStatus(status: UserAgeStatus) {}

    override fun observeUserAgeStatus(): Flow<UserAgeStatus> = flowOf(UserAgeStatus.Adult)

    override suspend fun merge(other: MergerAgeVerificationResultStorage): MergerAgeVerificationResultStorage = other
}
