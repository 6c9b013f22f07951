/*
 * Declares a storage of age verification results that can combine with another such storage, the
 * merge suspending and returning a storage.
 */
package cz.dorvezo.agesignals.impl

import cz.dorvezo.agesignals.storage.AgeVerificationResultStorage

/**
 * A storage that can hand its status on to the storage of the next strategy.
 */
public interface MergerAgeVerificationResultStorage : AgeVerificationResultStorage {
    public suspend fun merge(other: MergerAgeVerificationResultStorage): MergerAgeVerificationResultStorage
}
