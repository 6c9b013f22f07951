/*
 * Lists age outcomes; fromName maps a null or unmatched name to Unknown.
 */
package cz.dorvezo.agesignals.storage

enum class UserAgeStatus {
    Adult,
    Underage,
    VerificationFailed,
    Unknown;

    companion object {
        fun fromName(name: String?) = entries.firstOrNull { it.name == name } ?: Unknown
    }
}
