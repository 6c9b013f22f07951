// Stand-in for the cloud provisioning server, which can't be had here: a small HTTP server on
// localhost that serves the provisioning document it is given (key=value lines), or 404 without one.
package cz.dorvezo.provisioningserver

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress

class ProvisioningServer(port: Int) {

    @Volatile
    var document: String? = null

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
        createContext("/") { exchange ->
            val body = document?.toByteArray()
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1L)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
    }

    fun start() = apply { server.start() }

    fun stop() {
        server.stop(0)
    }
}
