/*
 * Defines what Embryo manages: Service marks a bindable type, RuntimeLevel names the two startup
 * stages, and ServiceImpl gets an Android context and a lifecycle that Embryo drives through start
 * and stop.
 */
package cz.dorvezo.startup

import android.content.Context
import android.content.ContextWrapper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import cz.dorvezo.ali.sm.ServiceResolver

object ApplicationServices {

    interface Service

    enum class RuntimeLevel { Persistent, Runtime }

    /**
     * A service started by Embryo: its base context is the application, and its lifecycle is
     * STARTED while it runs and DESTROYED once it is stopped.
     */
    abstract class ServiceImpl : ContextWrapper(null), LifecycleOwner {

        private val lifecycleRegistry = LifecycleRegistry(this)

        override val lifecycle: Lifecycle
            get() = lifecycleRegistry

        open fun acquireDependencies(resolver: ServiceResolver<Service>) {}

        open fun onServiceStarted() {}

        open fun onServiceStopped() {}

        /**
         * The base context is attached first so acquireDependencies and onServiceStarted can use
         * it, and dependencies are resolved before onServiceStarted so it finds them ready.
         */
        internal fun start(context: Context, resolver: ServiceResolver<Service>) {
            attachBaseContext(context)
            lifecycleRegistry.currentState = Lifecycle.State.STARTED
            acquireDependencies(resolver)
            onServiceStarted()
        }

        /**
         * The hook runs while the lifecycle still reads STARTED; lifecycle observers learn of the
         * stop afterwards.
         */
        internal fun stop() {
            onServiceStopped()
            lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
        }
    }
}
