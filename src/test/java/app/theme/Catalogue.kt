package app.theme

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress

/** The catalogue served from loopback, and ThemeLoader's shared state set back before each test. */
object Catalogue {
    private var server: HttpServer? = null

    val stub: String get() = File("stubs/themeslist.json").readText()

    /** Serves json in place of the catalogue served so far. */
    fun serve(json: String) {
        server?.stop(0)
        // ThemeLoader is an object that outlives each test, so its state is reset before the next
        // load.
        ThemeLoader.loading = false
        ThemeLoader.handlerPackage = ""
        ThemeLoader.handlerActivity = ""
        ThemeLoader.defaultDownloads = 500
        ThemeLoader.defaultRating = 4.8f
        // Port 0 lets the system choose a free port. The real port is read back into the URL.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/themeslist.json") { exchange ->
            val body = json.toByteArray()
            // Length -1 means no body follows, so an empty catalogue is sent as an empty reply.
            exchange.sendResponseHeaders(200, if (body.isEmpty()) -1 else body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        ThemeLoader.themesUrl = "http://127.0.0.1:${server.address.port}/themeslist.json"
        this.server = server
    }

    /** Lets the test's last load finish, then stops the server. */
    fun stop() {
        await()
        server?.stop(0)
        server = null
    }

    /** Runs the main looper until ThemeLoader has delivered its result. */
    fun await() {
        // Gives up after ten seconds, so a load that never ends cannot hang the test.
        val end = System.currentTimeMillis() + 10000
        do {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        } while (ThemeLoader.loading && System.currentTimeMillis() < end)
    }
}
