/*
 * Email routes of the verification server's stand-in (as VerificationApi sends them): a code made for each request
 * and delivered through the server's outbox and log, as a mail service would; the check against it, with an
 * attempt limit and an expiry; the move to the next step on success. A sandbox session takes any code. With the
 * workflow's only_corporate_emails_allowed, addresses at public mail providers are refused.
 */
package verificationserver

import java.security.SecureRandom

private class EmailCode(val address: String, val code: String, val sentAt: Long, var attempts: Int = 0)

private const val EMAIL_STATE = "email"
private const val MAX_CHECK_ATTEMPTS = 3
private const val CODE_LIFETIME_MILLIS = 10 * 60 * 1000L
private val EMAIL = Regex("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,64}")
private val random = SecureRandom()
private val PUBLIC_MAIL_DOMAINS = setOf("gmail.com", "googlemail.com", "yahoo.com", "hotmail.com", "outlook.com",
    "live.com", "icloud.com", "aol.com", "gmx.com", "proton.me", "protonmail.com", "mail.com")

fun RouteTable.emailRoutes() {
    // {"email", "locale", fingerprint fields} → {"code_size", "email", "valid", "status"}
    post("/v1/email/verify/") { call ->
        val session = call.session
        session.expect("EMAIL_VERIFICATION", "EMAIL")
        val address = call.json.get("email")?.asString?.trim().orEmpty()
        if (!EMAIL.matches(address)) throw HttpError(400, "Invalid email address")
        if (session.workflow.settings.get("only_corporate_emails_allowed")?.asBoolean == true &&
            address.substringAfter('@').lowercase() in PUBLIC_MAIL_DOMAINS
        ) throw HttpError(400, "Invalid email: only corporate addresses are accepted")
        val alphabet = if (session.workflow.settings.get("email_alphanumeric_code")?.asBoolean == true) "ABCDEFGHJKLMNPQRSTUVWXYZ23456789" else "0123456789"
        val code = String(CharArray(6) { alphabet[random.nextInt(alphabet.length)] })
        session.state[EMAIL_STATE] = EmailCode(address, code, System.currentTimeMillis())
        call.server.send(session, "email", address, "Your verification code is $code", code)
        json(200, mapOf("code_size" to code.length, "email" to address, "valid" to true, "status" to session.status))
    }

    // {"email", "code", "locale"} → NextStepResponse
    post("/v1/email/verify/check/") { call ->
        val session = call.session
        session.expect("EMAIL_VERIFICATION", "EMAIL")
        val sent = session.state[EMAIL_STATE] as? EmailCode ?: throw HttpError(400, "No code was sent to this session")
        val code = call.json.get("code")?.asString.orEmpty()
        if (call.json.get("email")?.asString?.trim() != sent.address) throw HttpError(400, "Invalid email: the code was sent to another address")
        if (System.currentTimeMillis() - sent.sentAt > CODE_LIFETIME_MILLIS) throw HttpError(400, "Code expired")
        if (++sent.attempts > MAX_CHECK_ATTEMPTS) throw HttpError(400, "VERIFICATION_CODE_ATTEMPTS_EXCEEDED")
        if (code != sent.code && !(session.isSandbox && code.length == sent.code.length)) throw HttpError(400, "Wrong code")
        session.state.remove(EMAIL_STATE)
        session.fields.addProperty("email", sent.address)
        session.advance()
        json(200, session.nextStep())
    }
}
