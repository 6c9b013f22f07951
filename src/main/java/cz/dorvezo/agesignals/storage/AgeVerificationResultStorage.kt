package cz.dorvezo.agesignals.storage

import kotlinx.coroutines.flow.Flow

/**
 * Holds the verification outcome for the current user.
 */
interface AgeVerificationResultStorage {
    /**
     * Stores the age verification status related to current user.
     */
    fun getUserAgeStatus(): UserAgeStatus

    fun setUserAgeStatus(status: UserAgeStatus)

    /**
     * Flow form of userAgeStatus, for callers that react to changes.
     */
    fun observeUserAgeStatus(): Flow<UserAgeStatus>
}
