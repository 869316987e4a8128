/*
 * Geo-IP routes of the verification server's stand-in: the three country look-ups that GeolocationManager tries
 * (ipapi.co/country, api.country.is, ipwho.is), answered from the caller's address. Every caller here is on this
 * machine: a loopback or private caller has no country unless the run's settings name this machine's country, and
 * any other address has none (no geo-IP table is kept).
 */
package verificationserver

import java.net.InetAddress

fun VerificationServer.countryOf(address: InetAddress): String? =
    if (address.isLoopbackAddress || address.isSiteLocalAddress) settings.machineCountry else null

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
