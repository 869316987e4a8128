/*
 * Checks how session JSON maps onto the SDK's models. Gson parses the raw types, and
 * SessionStepData.from turns them into the step state the SDK uses. NextStepResponse.applyTo
 * builds the next state from a step response and the current state. The KYB helpers decide which
 * roles are enabled and when a party needs an email. The tests pin down the trimming of features,
 * the defaults for missing fields, and which response fields reach which step.
 */
package me.didit.sdk.models

import com.google.gson.Gson
import me.didit.sdk.models.kyb.isRoleEnabled
import me.didit.sdk.models.kyb.KybRoleSettingRaw
import me.didit.sdk.models.kyb.partyRequiresEmail
import me.didit.sdk.models.session.SessionCurrentStep
import me.didit.sdk.models.session.SessionStepData
import me.didit.sdk.models.session.SessionStepRaw
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SessionStepDataTest {
    private val gson = Gson()

    /**
     * The features string has outer spaces and an empty entry between the two plus signs, which
     * from must drop to leave three names; the language flags 1 and 0 become true and false.
     */
    private val stepJson = """
        {"session_id": "s-1", "current_step": "ocr", "status": "In Progress",
         "features": " OCR + LIVENESS++KYB_KEY_PEOPLE ", "environment": "sandbox",
         "poa_languages_allowed": {"en": 1, "fr": 0},
         "white_label_customization": {"is_active": true, "app_name": "Acme", "color_button_1": "#00FF00",
                                       "skip_welcome_screen": true},
         "prefilled_parties": [{"entity_type": "company", "roles": ["shareholder"], "company_name": "Holdco"}],
         "key_people_pending": [{"name": "Ana Ruiz", "status": "pending", "role": "ubo"}]}
    """

    private fun step(): SessionStepData = SessionStepData.from(gson.fromJson(stepJson, SessionStepRaw::class.java))

    @Test
    fun buildsTheStepFromTheSessionStepJson() {
        val data = step()
        assertEquals(SessionCurrentStep.OCR, data.currentStep)
        assertEquals(SessionStatus.IN_PROGRESS, data.status)
        assertEquals(listOf("OCR", "LIVENESS", "KYB_KEY_PEOPLE"), data.features)
        assertTrue(data.isSandbox)
        assertEquals(mapOf("en" to true, "fr" to false), data.poaLanguagesAllowed)
        // No field in the JSON sets this flag, yet it must read true.
        assertTrue(data.isDocumentSelfiePortraitMatchEnabled)

        val wl = data.whiteLabel!!
        assertTrue(wl.isActive && wl.skipWelcomeScreen)
        assertEquals("Acme", wl.appName)
        assertEquals("#00FF00", wl.colorButton1)
        // White-label fields absent from the JSON come back as empty strings, not null.
        assertEquals("", wl.colorPrimary)

        val party = data.kybPrefilledParties!!.single()
        assertEquals(listOf("shareholder"), party.roles)
        // A company party without full_name gets an empty fullName.
        assertEquals("", party.fullName)
        assertEquals("pending", data.keyPeoplePending!!.single().status)
        // Without a white_label_customization object, whiteLabel is null.
        assertNull(SessionStepData.from(gson.fromJson("""{"session_id":"s","current_step":"x","status":"?","features":""}""",
            SessionStepRaw::class.java)).whiteLabel)
    }

    @Test
    fun nextStepAppliesOnlyTheFieldsOfItsStep() {
        val response = gson.fromJson(
            """{"valid": true, "next_step": "LIVENESS", "status": "Approved", "face_privacy_mode_enabled": true,
                "email_address": "a@b.c", "country": "ESP"}""",
            NextStepResponse::class.java,
        )
        // applyTo builds the next state from step(): next_step "LIVENESS" becomes
        // SessionCurrentStep.LIVENESS, and "Approved" maps to APPROVED.
        val next = response.applyTo(step())
        assertEquals(SessionCurrentStep.LIVENESS, next.currentStep)
        assertEquals(SessionStatus.APPROVED, next.status)
        assertTrue(next.facePrivacyModeEnabled)
        // The email belongs to the email step, so a face step drops it; country applies to every step.
        assertNull(next.email)
        assertEquals("ESP", next.country)
    }

    @Test
    fun phoneStepTakesANewCheckAttemptLimitSentAlone() {
        val response = gson.fromJson("""{"valid": true, "next_step": "PHONE", "phone_max_check_attempts": 5}""", NextStepResponse::class.java)
        // A response that carries only the limit still sets phoneMaxCheckAttempts for the PHONE
        // step.
        assertEquals(5, response.applyTo(step()).phoneMaxCheckAttempts)
    }

    @Test
    fun kybRoleSettingsGateRolesAndEmail() {
        // The director role allows skipping; the ubo role keeps the defaults.
        val settings = listOf(KybRoleSettingRaw("director", allowSkip = true), KybRoleSettingRaw("ubo"))
        // Null settings enable every role, while a list enables only the roles it names, so
        // shareholder is off.
        assertTrue(isRoleEnabled("ubo", null))
        assertTrue(isRoleEnabled("ubo", settings))
        assertFalse(isRoleEnabled("shareholder", settings))

        // A director needs an email unless skipVerification is true and the role allows skipping;
        // ubo has no allowSkip, so it needs an email even when skipping is asked.
        assertTrue(partyRequiresEmail("director", skipVerification = null, roleSettings = settings))
        assertFalse(partyRequiresEmail("director", skipVerification = true, roleSettings = settings))
        assertTrue(partyRequiresEmail("ubo", skipVerification = true, roleSettings = settings))
    }
}
