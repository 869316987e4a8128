/*
 * The route table of the verification server's stand-in, and what a route gets (Call) and gives back. Route files
 * register their routes with get/post/route; a path may hold {name} parts, read back with call.param("name").
 */
package verificationserver

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.InetAddress
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

val gson = Gson()

/** Thrown by a route to answer with an error status and `{"detail": …}` (the form the SDK reads messages from). */
class HttpError(val code: Int, val detail: String) : RuntimeException(detail)

fun json(code: Int, body: Any?): MockResponse =
    MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(gson.toJson(body))

fun text(code: Int, body: String): MockResponse =
    MockResponse().setResponseCode(code).setHeader("Content-Type", "text/plain").setBody(body)

/** One part of a multipart request: a field's text, or a file's bytes. */
class Part(val name: String, val fileName: String?, val contentType: String?, val bytes: ByteArray) {
    val text: String get() = String(bytes)
}

class Call(val server: VerificationServer, val request: RecordedRequest, val caller: InetAddress) {
    internal var params: Map<String, String> = emptyMap()

    val host: String get() = request.getHeader("Host").orEmpty().substringBefore(':')
    val path: String get() = request.requestUrl?.encodedPath ?: request.path.orEmpty().substringBefore('?')
    fun param(name: String): String = params.getValue(name)
    fun query(name: String): String? = request.requestUrl?.queryParameter(name)
    fun header(name: String): String? = request.getHeader(name)

    val body: String by lazy { request.body.clone().readUtf8() }
    val json: JsonObject by lazy {
        runCatching { JsonParser.parseString(body).asJsonObject }.getOrElse { throw HttpError(400, "Body is not a JSON object") }
    }

    /** The multipart form's parts by name (files named `<name>__<i>` stay separate parts). */
    val parts: Map<String, Part> by lazy { allParts().associateBy { it.name } }

    /** All parts of the multipart form, repeated names included. */
    fun allParts(): List<Part> {
        val boundary = header("Content-Type")?.toMediaTypeOrNull()?.parameter("boundary")
            ?: throw HttpError(400, "Expected a multipart form")
        val result = ArrayList<Part>()
        MultipartReader(request.body.clone(), boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val disposition = part.headers["Content-Disposition"].orEmpty()
                val name = Regex("""\bname="([^"]*)"""").find(disposition)?.groupValues?.get(1) ?: continue
                val fileName = Regex("""filename="([^"]*)"""").find(disposition)?.groupValues?.get(1)
                result += Part(name, fileName, part.headers["Content-Type"], part.body.readByteArray())
            }
        }
        return result
    }

    /** The session named by the Session-Token header; a token the server doesn't know is refused with 403. */
    val session: Session by lazy {
        server.sessions.byToken(header("Session-Token")) ?: throw HttpError(403, "Invalid or expired session token")
    }
}

typealias Handler = (Call) -> MockResponse

class RouteTable {
    private class Route(val host: String, val method: String, val pattern: Regex, val names: List<String>, val handler: Handler)

    private val routes = mutableListOf<Route>()

    /** Registers [handler] for [method] on [path] of [host]; `{name}` in the path matches one path segment. */
    fun route(method: String, path: String, host: String = API_HOST, handler: Handler) {
        val names = Regex("""\{(\w+)}""").findAll(path).map { it.groupValues[1] }.toList()
        val pattern = Regex(Regex("""\{\w+}""").split(path).joinToString("([^/]+)") { Regex.escape(it) })
        routes += Route(host, method, pattern, names, handler)
    }

    fun get(path: String, host: String = API_HOST, handler: Handler) = route("GET", path, host, handler)
    fun post(path: String, host: String = API_HOST, handler: Handler) = route("POST", path, host, handler)

    fun dispatch(call: Call): MockResponse {
        val route = routes.firstOrNull { it.host == call.host && it.method == call.request.method && it.pattern.matches(call.path) }
            ?: return json(404, mapOf("detail" to "Not found: ${call.request.method} ${call.host}${call.path}"))
        call.params = route.names.zip(route.pattern.matchEntire(call.path)!!.groupValues.drop(1)).toMap()
        return try {
            route.handler(call)
        } catch (e: HttpError) {
            json(e.code, mapOf("detail" to e.detail))
        } catch (e: Exception) {
            call.server.log("${call.request.method} ${call.path} failed: $e")
            json(500, mapOf("detail" to "Internal error"))
        }
    }
}
