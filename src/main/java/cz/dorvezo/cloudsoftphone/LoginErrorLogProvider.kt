/*
 * Supplies logs to LogPresenter as one Sip entry wrapping InitialDownloader.getLog(); clearLogs
 * leaves that log untouched.
 */
package cz.dorvezo.cloudsoftphone

import cz.dorvezo.forms.activity.mvxview.LogPresenter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoginErrorLogProvider : LogPresenter.LogProvider {

    /**
     * The log read runs on the Default dispatcher rather than on the caller's.
     */
    override suspend fun provideLogs() = withContext(Dispatchers.Default) {
        ArrayList<LogPresenter.LogProvider.LogData>().apply {
            add(getLogs())
        }
    }

    private fun getLogs(): LogPresenter.LogProvider.LogData {
        return InitialDownloader.getLog().let {
            LogPresenter.LogProvider.LogData.Sip(it)
        }
    }

    override fun clearLogs() {
        // NOOP
    }
}
