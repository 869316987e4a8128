/*
 * Phone routes of the verification server's stand-in (as VerificationApi sends them). A send checks the number
 * (E.164), its country and the channel against the workflow's phone_allowed_channels, and the number of codes
 * sent against phone_max_retries and each channel's max_retries (resends after the first code); it makes a new
 * code and delivers it through the server's outbox and log, as an SMS or messaging gateway would. A check
 * compares the code with the last one sent to that number, within phone_max_check_attempts tries and the
 * code's lifetime, and moves the session to its next step on success. A sandbox session takes any code.
 */
package verificationserver

import com.google.gson.JsonObject
import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.security.SecureRandom

private class PhoneCode(val number: String, val code: String, val sentAt: Long, var attempts: Int = 0)

/** What the session has sent so far: the live code, and how many codes went out on each channel. */
private class PhoneState(var live: PhoneCode? = null, val sent: MutableMap<String, Int> = HashMap())

private const val PHONE_STATE = "phone"
private const val DEFAULT_MAX_RETRIES = 3
private const val DEFAULT_MAX_CHECK_ATTEMPTS = 3
private const val PHONE_CODE_LIFETIME_MILLIS = 10 * 60 * 1000L
private val E164 = Regex("\\+[1-9][0-9]{6,14}")
private val CHANNELS = setOf("sms", "whatsapp", "telegram", "viber")
private val phoneRandom = SecureRandom()

private fun Session.phoneState(): PhoneState = state.getOrPut(PHONE_STATE) { PhoneState() } as PhoneState

private fun Session.setting(name: String): Int? = workflow.settings.get(name)?.takeUnless { it.isJsonNull }?.asInt

/** The channels the workflow offers for [number] (by its calling code), or null when it restricts none. */
private fun allowedChannels(settings: JsonObject, number: String): Map<String, JsonObject>? {
    val countries = settings.getAsJsonObject("phone_allowed_channels") ?: return null
    if (countries.size() == 0) return null
    val result = HashMap<String, JsonObject>()
    for ((alpha2, country) in countries.entrySet()) {
        val callingCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(alpha2.trim().uppercase()).takeIf { it != 0 } ?: continue
        if (!number.startsWith("+$callingCode")) continue
        country.asJsonObject.getAsJsonObject("channels")?.entrySet()?.forEach { (channel, info) ->
            result[channel.lowercase()] = info.asJsonObject
        }
    }
    return result
}

fun RouteTable.phoneRoutes() {
    // {"phone_number", "locale", "preferred_channel", "device_id", device fields} → PhoneVerifyResponse
    post("/v1/phone/verify/") { call ->
        val session = call.session
        session.expect("PHONE_VERIFICATION", "PHONE")
        val state = session.phoneState()
        val number = call.json.get("phone_number")?.asString?.trim().orEmpty()
        val channel = call.json.get("preferred_channel")?.asString?.lowercase() ?: "sms"
        if (!E164.matches(number)) throw HttpError(400, "Enter a valid phone number")
        if (channel !in CHANNELS) throw HttpError(400, "Unknown channel: $channel")
        val allowed = allowedChannels(session.workflow.settings, number)
        if (allowed != null && allowed.isEmpty()) throw HttpError(400, "Phone numbers from this country are not accepted")
        if (allowed != null && channel !in allowed) throw HttpError(400, "Codes can't be sent via $channel to this number")

        synchronized(state) {
            val total = state.sent.values.sum()
            val onChannel = state.sent[channel] ?: 0
            val channelRetries = allowed?.get(channel)?.get("max_retries")?.asInt
            if (total > (session.setting("phone_max_retries") ?: DEFAULT_MAX_RETRIES) ||
                (channelRetries != null && onChannel > channelRetries)
            ) throw HttpError(429, "Too many codes sent. Please try again later.")
            val code = String(CharArray(6) { '0' + phoneRandom.nextInt(10) })
            state.live = PhoneCode(number, code, System.currentTimeMillis())
            state.sent[channel] = onChannel + 1
            call.server.send(session, channel, number, "Your verification code is $code", code)
            json(200, mapOf("code_size" to code.length, "phone_number" to number, "preferred_channel" to channel,
                "valid" to true, "status" to session.status))
        }
    }

    // {"phone_number", "code", "locale"} → NextStepResponse
    post("/v1/phone/verify/check/") { call ->
        val session = call.session
        session.expect("PHONE_VERIFICATION", "PHONE")
        val state = session.phoneState()
        synchronized(state) {
            val sent = state.live ?: throw HttpError(400, "Request a code first")
            if (call.json.get("phone_number")?.asString?.trim() != sent.number) throw HttpError(400, "The code was sent to another number")
            if (System.currentTimeMillis() - sent.sentAt > PHONE_CODE_LIFETIME_MILLIS) throw HttpError(400, "Code expired")
            if (++sent.attempts > (session.setting("phone_max_check_attempts") ?: DEFAULT_MAX_CHECK_ATTEMPTS)) {
                throw HttpError(400, "VERIFICATION_CODE_ATTEMPTS_EXCEEDED")
            }
            val code = call.json.get("code")?.asString.orEmpty()
            if (code != sent.code && !(session.isSandbox && code.length == sent.code.length)) throw HttpError(400, "Wrong code")
            state.live = null
            session.fields.addProperty("phone_number", sent.number)
            session.advance()
            json(200, session.nextStep())
        }
    }
}
