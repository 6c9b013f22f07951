/*
 * Hands out loggers that all share one "AgeSignals" log, each scoped to the calling class.
 */
package cz.dorvezo.agesignals

import cz.dorvezo.ali.Log

internal object AgeSignalsLogProvider {

    private val LOG = Log("AgeSignals")

    @JvmStatic
    fun createLog(clazz: Class<*>): Log {
        return LOG.scopedFor(clazz)
    }

}
