/*
 * Geo-IP routes of the verification server's stand-in: the three country look-ups that GeolocationManager tries
 * (ipapi.co/country, api.country.is, ipwho.is), answered from the caller's address as a geo-IP service would.
 * A loopback or private caller has no country unless the run's settings name this machine's country.
 */
package verificationserver

import java.net.Inet4Address
import java.net.InetAddress

/** A small geo-IP table: IPv4 prefix → country. */
private val GEO_TABLE = listOf(
    "81.32.0.0/12" to "ES",
    "8.8.8.0/24" to "US",
    "212.58.224.0/19" to "GB",
)

private fun InetAddress.bits(): Long = address.fold(0L) { acc, b -> (acc shl 8) or (b.toLong() and 0xff) }

fun VerificationServer.countryOf(address: InetAddress): String? {
    if (address.isLoopbackAddress || address.isSiteLocalAddress) return settings.machineCountry
    if (address !is Inet4Address) return null
    return GEO_TABLE.firstOrNull { (cidr, _) ->
        val (net, len) = cidr.split('/')
        val shift = 32 - len.toInt()
        InetAddress.getByName(net).bits() shr shift == address.bits() shr shift
    }?.second
}

fun RouteTable.geoRoutes() {
    get("/country", host = "ipapi.co") { call ->
        text(200, call.server.countryOf(call.caller) ?: "Undefined")
    }
    get("/", host = "api.country.is") { call ->
        val ip = call.caller.hostAddress
        call.server.countryOf(call.caller)?.let { json(200, mapOf("ip" to ip, "country" to it)) }
            ?: json(404, mapOf("error" to "No country for $ip"))
    }
    get("/", host = "ipwho.is") { call ->
        val ip = call.caller.hostAddress
        call.server.countryOf(call.caller)?.let { json(200, mapOf("ip" to ip, "success" to true, "country_code" to it)) }
            ?: json(200, mapOf("ip" to ip, "success" to false, "message" to "Reserved range"))
    }
}
