/*
 * Nests the contract for a log source: SIP log entries fetched by suspension, plus clearing.
 */
package cz.dorvezo.forms.activity.mvxview

class LogPresenter {

    interface LogProvider {

        suspend fun provideLogs(): List<LogData>

        fun clearLogs()

        sealed interface LogData {
            data class Sip(val log: String) : LogData
        }
    }
}
