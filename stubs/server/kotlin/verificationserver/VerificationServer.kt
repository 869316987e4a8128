/*
 * Stand-in for the verification server that the SDK talks to (https://verification.sdk.example, the web host
 * https://verify.sdk.example, wss://verification.sdk.example/ws/session_status/) and for the geo-IP services that
 * GeolocationManager asks (ipapi.co, api.country.is, ipwho.is). The real ones can't be had here.
 *
 * It runs inside the test JVM on this machine's port 443 over HTTPS (MockWebServer as the HTTP and WebSocket engine).
 * The run maps the host names to this machine with -Djdk.net.hosts.file and trusts the certificate that the build
 * made for them (target/tls, see pom.xml), so the SDK keeps its own host names and no code names an address.
 * It holds sessions, each running a workflow read from stubs/server/workflows/<workflow id>.json, and moves them on
 * as their features are submitted (Sessions.kt). What it answers is in the route files, one per feature
 * (SessionRoutes.kt, SandboxRoutes.kt, GeoRoutes.kt, ...): stubs/server/README.md says how to add one.
 */
package verificationserver

import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.net.Socket
import java.security.KeyStore
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import okhttp3.Protocol
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

const val API_HOST = "verification.sdk.example"
const val WEB_HOST = "verify.sdk.example"

/** The route files, in the order their routes are tried. A new feature adds its file's function here. */
private val ROUTE_FILES: List<RouteTable.() -> Unit> = listOf(
    RouteTable::sessionRoutes,
    RouteTable::sandboxRoutes,
    RouteTable::geoRoutes,
    RouteTable::emailRoutes,
    RouteTable::phoneRoutes,
    RouteTable::faceRoutes,
    RouteTable::poaRoutes,
    RouteTable::questionnaireRoutes,
    RouteTable::kybRoutes,
    RouteTable::transactionRoutes,
    RouteTable::walletRoutes,
    RouteTable::documentRoutes,
    RouteTable::documentAiRoutes,
)

/**
 * The run's settings. [machineCountry] is the country this machine is in, which the geo-IP answers give for
 * loopback callers (null: none, as a real geo-IP service has none for a private address);
 * -Dverificationserver.country=ES sets it for a run.
 */
class ServerSettings(
    var machineCountry: String? = System.getProperty("verificationserver.country"),
    val dataDir: File = File(System.getProperty("verificationserver.dir", "stubs/server")),
)

/** A message the server "sent" (an SMS or a mail): kept here and written to the log, as a sender would deliver it. */
data class OutboxMessage(val sessionId: String, val channel: String, val to: String, val text: String, val code: String?)

class VerificationServer(val settings: ServerSettings = ServerSettings()) : Closeable {
    val workflows = Workflows(File(settings.dataDir, "workflows"))
    val sessions = Sessions(this)
    val outbox = CopyOnWriteArrayList<OutboxMessage>()
    private val routes = RouteTable().apply { ROUTE_FILES.forEach { it() } }
    private val web = MockWebServer()
    private val timer = Executors.newSingleThreadScheduledExecutor { r -> Thread(r, "verification-server-timer").apply { isDaemon = true } }

    /** The address of the TLS connection being served on this thread (MockWebServer serves a connection on one thread). */
    private val caller = ThreadLocal<InetAddress>()

    fun start(): VerificationServer {
        web.useHttps(CallerRecordingSocketFactory(serverContext().socketFactory), false)
        web.protocolNegotiationEnabled = false
        web.protocols = listOf(Protocol.HTTP_1_1)
        web.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                routes.dispatch(Call(this@VerificationServer, request, caller.get() ?: InetAddress.getLoopbackAddress()))
        }
        // The SDK's host name resolves, through the run's hosts file, to the address to serve on.
        web.start(InetAddress.getByName(API_HOST), 443)
        log("listening on ${web.hostName}:443")
        return this
    }

    override fun close() {
        timer.shutdownNow()
        sessions.closeSockets()
        web.shutdown()
    }

    /** Runs [block] after [millis] on the server's timer (work that a real server does in the background). */
    fun later(millis: Long, block: () -> Unit) {
        timer.schedule({ runCatching(block).onFailure { log("background work failed: $it") } }, millis, TimeUnit.MILLISECONDS)
    }

    /** Delivers a code or a message as an SMS or mail gateway would: the run reads it from [outbox] or the log. */
    fun send(session: Session, channel: String, to: String, text: String, code: String? = null) {
        outbox += OutboxMessage(session.id, channel, to, text, code)
        log("$channel to $to: $text")
    }

    fun log(message: String) = println("[verification server] $message")

    /** The certificate that the build made for the SDK's host names (next to the trust store the run names). */
    private fun serverContext(): SSLContext {
        val dir = File(System.getProperty("javax.net.ssl.trustStore") ?: "target/tls/truststore.p12").parentFile
        val password = "changeit".toCharArray()
        val keys = KeyStore.getInstance("PKCS12").apply { File(dir, "server.p12").inputStream().use { load(it, password) } }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, password) }
        // The default provider (Conscrypt under Robolectric): forcing SunJSSE there breaks the JDK's TLS for the JVM.
        return SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }
    }

    /** Notes the caller's address when MockWebServer wraps an accepted connection in TLS. */
    private inner class CallerRecordingSocketFactory(private val tls: SSLSocketFactory) : SSLSocketFactory() {
        override fun createSocket(s: Socket, host: String?, port: Int, autoClose: Boolean): Socket {
            caller.set(s.inetAddress)
            return tls.createSocket(s, host, port, autoClose)
        }
        override fun getDefaultCipherSuites(): Array<String> = tls.defaultCipherSuites
        override fun getSupportedCipherSuites(): Array<String> = tls.supportedCipherSuites
        override fun createSocket(host: String, port: Int) = tls.createSocket(host, port)
        override fun createSocket(host: String, port: Int, local: InetAddress, localPort: Int) = tls.createSocket(host, port, local, localPort)
        override fun createSocket(host: InetAddress, port: Int) = tls.createSocket(host, port)
        override fun createSocket(a: InetAddress, port: Int, local: InetAddress, localPort: Int) = tls.createSocket(a, port, local, localPort)
    }
}
