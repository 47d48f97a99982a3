package com.ixnelia.obmevo.business.boxing

import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The web services the About screen, the privacy consent and the update check call: the update
 * server (/update, JSON existsUpdate/versionName/updateUrl, and /new.apk to download) and the policy
 * pages (/policy/ID.html), on loopback. The app's URL settings (bx.update.url, bx.policy.url) are pointed at it; set up
 * before the program starts, because the policy SDK takes its page URLs at start-up.
 */
class LoopbackWeb : Closeable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    @Volatile var update = """{"existsUpdate":false}"""
    @Volatile var policyVersion = 1
    /** Paths asked for, in order. */
    val requests = CopyOnWriteArrayList<String>()
    val base = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { ex ->
            val path = ex.requestURI.path
            requests += path
            val body = when {
                path == "/update" -> update
                path == "/new.apk" -> "new version package"
                path.startsWith("/policy/") && path.endsWith(".html") ->
                    "<html><body>${path.removePrefix("/policy/")} version $policyVersion</body></html>"
                else -> null
            }?.toByteArray()
            if (body == null) ex.sendResponseHeaders(404, -1)
            else {
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
            ex.close()
        }
        server.start()
        System.setProperty("bx.update.url", "$base/update")
        System.setProperty("bx.policy.url", "$base/policy/")
    }

    override fun close() {
        server.stop(0)
        System.clearProperty("bx.update.url")
        System.clearProperty("bx.policy.url")
    }
}
