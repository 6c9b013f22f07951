/*
 * Lets an implementer add startup observers to the bundle it receives.
 */
package cz.dorvezo.startup

fun interface ObserverRegistrar {

    fun registerStartupObserver(observerBundle: ObserverBundle)

    fun interface ObserverBundle {
        fun add(observer: DefaultStartupLifecycleObserver)
    }
}
