/*
 * An open registrar whose startup observer hook registers nothing unless a subclass overrides it.
 */
package cz.dorvezo.softphone.app

import cz.dorvezo.startup.ObserverRegistrar

open class GuiSoftphoneObserverRegistrar : ObserverRegistrar {
    override fun registerStartupObserver(observerBundle: ObserverRegistrar.ObserverBundle) {}
}
