package cz.dorvezo.cloudsoftphone.chime.data

import cz.dorvezo.ali.JNI

/**
 * Basic information about a logged in chime account
 * @param personalMeetingId the ID of this account's personal meeting
 */
class ChimeAccount @JNI constructor(
    val id: String,
    val personalMeetingId: Long,
    val displayName: String,
    val email: String,
    val cloudUsername: String,
    /**
     * If true, the user wishes to join with their microphone muted
     */
    val joinAsMuted: Boolean,
    val version: Long
)
