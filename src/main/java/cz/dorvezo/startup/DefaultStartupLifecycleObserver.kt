/*
 * Embryo runs one stage across all observers, in registration order, before it calls the next
 * stage.
 */
package cz.dorvezo.startup

import android.content.Context

/**
 * Called by Embryo at each stage of startup; every callback does nothing unless overridden.
 */
interface DefaultStartupLifecycleObserver {

    /**
     * A StartupException thrown here stops Embryo.start, so no later observer or stage runs.
     */
    @Throws(StartupException::class)
    fun onBeforeProvisioned(context: Context) {}

    fun onAfterSDKLoaded(context: Context) {}

    fun onAfterPersistentServicesStarted(context: Context) {}

    fun onAfterRuntimeServicesStarted(context: Context) {}
}
