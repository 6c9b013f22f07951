/*
 * Downloads one document over HTTP into a private file and keeps a text log of every attempt.
 * download is the only call that changes state; getLog reads the shared log, and provisioningFile
 * names the file that other code checks and reads.
 */
package cz.dorvezo.cloudsoftphone

import android.content.Context
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Fetches the provisioning document from the provisioning server and stores it; each step and
 * error goes to its log.
 */
object InitialDownloader {

    private val log = StringBuilder()

    /**
     * Returns true only after an HTTP 200 answer whose body was fully read and written to the
     * file. Any other code, or an IOException such as a timeout or malformed URL, gives false.
     */
    fun download(context: Context): Boolean {
        val url = context.getString(R.string.provisioning_url)
        log("Downloading provisioning from $url")
        return try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = TIMEOUT_MILLIS
            connection.readTimeout = TIMEOUT_MILLIS
            try {
                val responseCode = connection.responseCode
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    log("Error: the provisioning server answered HTTP $responseCode")
                    // This return leaves download from inside the try, and the finally below still
                    // disconnects, as it does on every exit.
                    return false
                }
                val document = connection.inputStream.bufferedReader().use { it.readText() }
                provisioningFile(context).writeText(document)
                log("Provisioning downloaded and stored (${document.length} characters)")
                true
            } finally {
                connection.disconnect()
            }
        } catch (e: IOException) {
            log("Error: $e")
            false
        }
    }

    fun getLog(): String = synchronized(log) { log.toString() }

    internal fun provisioningFile(context: Context) = File(context.filesDir, "provisioning")

    private fun log(line: String) {
        synchronized(log) { log.append(line).append('\n') }
    }

    /**
     * Applied separately to connecting and to each read, so a whole download can take longer than
     * 10 s.
     */
    private const val TIMEOUT_MILLIS = 10_000
}
