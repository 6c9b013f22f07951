package cz.dorvezo.agesignals.storage

/**
 * Strategy indicating when verification should happen.
 */
public enum class AgeVerificationStrategy(public val id: String) {
    /**
     * Verification is performed when app starts
     */
    OnAppStart("onAppStart"),

    /**
     * Verification is performed till success
     */
    OneTime("oneTime"),

    /**
     * Verification should not be performed.
     */
    Never("never");

    companion object {
        /**
         * An unknown or mistyped id falls back to OnAppStart, so verification still runs.
         */
        fun from(id: String): AgeVerificationStrategy = entries
            .firstOrNull { it.id == id } ?: OnAppStart
    }
}
