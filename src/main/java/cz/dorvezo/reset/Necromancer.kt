/*
 * Declares four ways for the app to end its own process, as one application service.
 */
package cz.dorvezo.reset

import cz.dorvezo.startup.ApplicationServices

/**
 * Ends the app process, after clearing what each way out asks for. Every caller passes false
 * to force.
 */
interface Necromancer : ApplicationServices.Service {

    fun resetAndRestart(force: Boolean)

    fun fullyWipeEverythingAndKillProcess()

    fun logoutAndKillProcess(force: Boolean)

    fun stopSDKAndKillProcess()
}
