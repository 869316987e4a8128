/*
 * Turns an error string from the server into localized title and description text, using a fixed
 * table that maps keys to pairs of Android string resource IDs. getErrorDescription does an exact
 * lookup only and returns null when the key is absent. getErrorMessage tries an exact lookup, then
 * a case-insensitive substring search over the table. If neither matches, it falls back to generic
 * unknown text for blank or code-shaped strings, and otherwise returns the string unchanged. The
 * table is read-only and is never changed. Each call needs a Context only to resolve the resource
 * IDs into text.
 */
package me.didit.sdk.core.utils

import android.content.Context
import me.didit.sdk.R

/**
 * Maps server error codes to human-readable messages.
 */
object ErrorMapping {

    /**
     * Holds two string resource IDs per key. Many entries repeat the same ID in both fields, so
     * their title and description resolve to identical text. For example, "DOCUMENT_EXPIRED" uses
     * error_document_expired twice, while "IMAGE_TOO_DARK" has a separate _desc string for its
     * description.
     */
    data class ErrorConfig(val titleResId: Int, val descriptionResId: Int)

    /**
     * mapOf keeps insertion order, and the loose loop in getErrorMessage depends on it because the
     * earliest containing key wins. For example, "ERR NAME_MISMATCH_WITH_PROVIDED" does not
     * contain "FULL_NAME_MISMATCH_WITH_PROVIDED" and is first matched at the later
     * "NAME_MISMATCH_WITH_PROVIDED" entry. Most keys are upper-case codes, but "Invalid document"
     * and the PDF sentences are plain text. Those can only be hit exactly by a
     * character-for-character equal message, or loosely by one containing them in any letter case.
     */
    private val mapping: Map<String, ErrorConfig> = mapOf(
        // MAIN
        "COULD_NOT_DETECT_DOCUMENT_TYPE" to ErrorConfig(R.string.error_document_type_not_detected, R.string.error_document_type_not_detected),
        "COULD_NOT_RECOGNIZE_DOCUMENT" to ErrorConfig(R.string.error_data_extraction_failed, R.string.error_data_extraction_failed),
        "DOCUMENT_NOT_SUPPORTED_FOR_APPLICATION" to ErrorConfig(R.string.error_document_not_allowed, R.string.error_document_not_allowed),
        "DOCUMENT_EXPIRED" to ErrorConfig(R.string.error_document_expired, R.string.error_document_expired),
        "INVALID_DOCUMENT_TYPE" to ErrorConfig(R.string.error_invalid_document, R.string.error_invalid_document),
        "Invalid document" to ErrorConfig(R.string.error_invalid_document, R.string.error_invalid_document),
        "BARCODE_NOT_DETECTED" to ErrorConfig(R.string.error_barcode_not_detected, R.string.error_barcode_not_detected),
        "QR_NOT_DETECTED" to ErrorConfig(R.string.error_qr_not_detected, R.string.error_qr_not_detected),
        "MRZ_NOT_DETECTED" to ErrorConfig(R.string.error_mrz_not_detected, R.string.error_mrz_not_detected),
        "MRZ_VALIDATION_FAILED" to ErrorConfig(R.string.error_could_not_read_data, R.string.error_could_not_read_data),
        "DOCUMENT_NUMBER_NOT_DETECTED" to ErrorConfig(R.string.error_document_number_not_detected, R.string.error_document_number_not_detected),
        "INVALID_DATE" to ErrorConfig(R.string.error_invalid_date, R.string.error_invalid_date),
        "UNABLE_TO_EXTRACT_ISSUE_DATE" to ErrorConfig(R.string.error_invalid_document, R.string.error_invalid_document),
        "FUTURE_ISSUE_DATE" to ErrorConfig(R.string.error_invalid_document, R.string.error_invalid_document),
        "PORTRAIT_IMAGE_NOT_DETECTED" to ErrorConfig(R.string.error_portrait_not_detected, R.string.error_portrait_not_detected),

        // POA errors
        "POA_DOCUMENT_EXPIRED" to ErrorConfig(R.string.error_poa_document_expired, R.string.error_poa_document_expired_desc),
        "POA_DOCUMENT_NOT_SUPPORTED" to ErrorConfig(R.string.error_poa_document_not_supported, R.string.error_poa_document_not_supported_desc),
        "POA_DOCUMENT_NOT_SUPPORTED_FOR_APPLICATION" to ErrorConfig(R.string.error_poa_document_not_supported, R.string.error_poa_document_not_supported_desc),
        "POA_COUNTRY_MISMATCH_WITH_PROVIDED" to ErrorConfig(R.string.error_poa_country_mismatch, R.string.error_poa_country_mismatch_desc),
        "MISSING_ADDRESS_INFORMATION" to ErrorConfig(R.string.error_poa_missing_address, R.string.error_poa_missing_address_desc),
        "POA_NAME_NOT_DETECTED" to ErrorConfig(R.string.error_invalid_document, R.string.error_invalid_document),
        "UNSUPPORTED_DOCUMENT_LANGUAGE" to ErrorConfig(R.string.error_poa_unsupported_language, R.string.error_poa_unsupported_language_desc),

        // General image quality
        "IMAGE_TOO_BLURRY" to ErrorConfig(R.string.error_image_too_blurry, R.string.error_image_too_blurry_desc),
        "IMAGE_TOO_DARK" to ErrorConfig(R.string.error_image_too_dark, R.string.error_image_too_dark_desc),
        "IMAGE_TOO_BRIGHT" to ErrorConfig(R.string.error_image_too_bright, R.string.error_image_too_bright_desc),
        "IMAGE_RESOLUTION_TOO_LOW" to ErrorConfig(R.string.error_image_resolution_too_low, R.string.error_image_resolution_too_low_desc),
        "DOCUMENT_NOT_FULLY_VISIBLE" to ErrorConfig(R.string.error_document_not_fully_visible, R.string.error_document_not_fully_visible_desc),
        "IMAGE_QUALITY_TOO_LOW" to ErrorConfig(R.string.error_image_quality_too_low, R.string.error_image_quality_too_low_desc),
        "FRONT_SIDE_UPLOADED_WHEN_BACK_EXPECTED" to ErrorConfig(R.string.error_wrong_side_scanned, R.string.error_wrong_side_scanned),

        // Workflow / Age restrictions
        "MINIMUM_AGE_NOT_MET" to ErrorConfig(R.string.error_minimum_age_not_met, R.string.error_minimum_age_not_met_desc),
        "MAXIMUM_AGE_EXCEEDED" to ErrorConfig(R.string.error_maximum_age_exceeded, R.string.error_maximum_age_exceeded_desc),

        "EXPIRATION_DATE_NOT_DETECTED" to ErrorConfig(R.string.error_expiration_date_not_detected, R.string.error_expiration_date_not_detected_desc),
        "BARCODE_VALIDATION_FAILED" to ErrorConfig(R.string.error_barcode_validation_failed, R.string.error_barcode_validation_failed_desc),
        "QR_VALIDATION_FAILED" to ErrorConfig(R.string.error_qr_validation_failed, R.string.error_qr_validation_failed_desc),
        "NAME_NOT_DETECTED" to ErrorConfig(R.string.error_name_not_detected, R.string.error_name_not_detected_desc),
        "DATE_OF_BIRTH_NOT_DETECTED" to ErrorConfig(R.string.error_date_of_birth_not_detected, R.string.error_date_of_birth_not_detected_desc),
        "DOCUMENT_SIDES_MISMATCH" to ErrorConfig(R.string.error_document_sides_mismatch, R.string.error_document_sides_mismatch_desc),

        // DATA / CONSISTENCY
        "FULL_NAME_MISMATCH_WITH_PROVIDED" to ErrorConfig(R.string.error_full_name_mismatch, R.string.error_full_name_mismatch_desc),
        "GENDER_MISMATCH_WITH_PROVIDED" to ErrorConfig(R.string.error_gender_mismatch, R.string.error_gender_mismatch_desc),
        "DOB_MISMATCH_WITH_PROVIDED" to ErrorConfig(R.string.error_dob_mismatch, R.string.error_dob_mismatch_desc),
        "COUNTRY_MISMATCH_WITH_PROVIDED" to ErrorConfig(R.string.error_country_mismatch, R.string.error_country_mismatch_desc),
        "NATIONALITY_MISMATCH_WITH_PROVIDED" to ErrorConfig(R.string.error_nationality_mismatch, R.string.error_nationality_mismatch_desc),
        "IDENTIFICATION_NUMBER_MISMATCH_WITH_PROVIDED" to ErrorConfig(R.string.error_id_number_mismatch, R.string.error_id_number_mismatch_desc),

        // LIVENESS / FACE
        "LOW_LIVENESS_SCORE" to ErrorConfig(R.string.error_low_liveness_score, R.string.error_low_liveness_score_desc),
        "NO_FACE_DETECTED" to ErrorConfig(R.string.error_no_face_detected, R.string.error_no_face_detected_desc),
        "LOW_FACE_MATCH_SIMILARITY" to ErrorConfig(R.string.error_low_face_match, R.string.error_low_face_match_desc),
        "LOW_FACE_QUALITY" to ErrorConfig(R.string.error_low_face_quality, R.string.error_low_face_quality_desc),
        "HIGH_FACE_OCCLUSION" to ErrorConfig(R.string.error_high_face_occlusion, R.string.error_high_face_occlusion_desc),

        // FRAUD / TAMPERING / FORGERY
        "SCREEN_CAPTURE_DETECTED" to ErrorConfig(R.string.error_screen_capture_detected, R.string.error_screen_capture_detected_desc),
        "PRINTED_COPY_DETECTED" to ErrorConfig(R.string.error_printed_copy_detected, R.string.error_printed_copy_detected_desc),
        "PORTRAIT_MANIPULATION_DETECTED" to ErrorConfig(R.string.error_portrait_manipulation, R.string.error_portrait_manipulation_desc),
        "NAME_MISMATCH_WITH_PROVIDED" to ErrorConfig(R.string.error_name_mismatch, R.string.error_name_mismatch_desc),
        "POOR_DOCUMENT_QUALITY" to ErrorConfig(R.string.error_poor_document_quality, R.string.error_poor_document_quality_desc),

        // PHONE / EMAIL / IP / AML
        "DISPOSABLE_NUMBER_DETECTED" to ErrorConfig(R.string.error_disposable_number, R.string.error_disposable_number_desc),
        "VOIP_NUMBER_DETECTED" to ErrorConfig(R.string.error_voip_number, R.string.error_voip_number_desc),
        "VERIFICATION_CODE_ATTEMPTS_EXCEEDED" to ErrorConfig(R.string.error_verification_code_attempts, R.string.error_verification_code_attempts_desc),
        "DISPOSABLE_EMAIL_DETECTED" to ErrorConfig(R.string.error_disposable_email, R.string.error_disposable_email_desc),
        "BREACHED_EMAIL_DETECTED" to ErrorConfig(R.string.error_breached_email, R.string.error_breached_email_desc),
        "POSSIBLE_MATCH_FOUND" to ErrorConfig(R.string.error_possible_match_found, R.string.error_possible_match_found_desc),
        "PRIVATE_NETWORK_DETECTED" to ErrorConfig(R.string.error_private_network, R.string.error_private_network_desc),
        "COUNTRY_FROM_DOCUMENT_DOES_NOT_MATCH_COUNTRY_FROM_IP" to ErrorConfig(R.string.error_country_ip_mismatch, R.string.error_country_ip_mismatch_desc),

        // FALLBACK DEFAULT
        "DEFAULT" to ErrorConfig(R.string.error_default, R.string.error_default_desc),

        // PDF-specific validation errors
        "We couldn't process your PDF. Please upload another document or a photo instead." to
            ErrorConfig(R.string.error_pdf_could_not_process, R.string.error_pdf_could_not_process),
        "The PDF is encrypted. Please upload a decrypted PDF or a photo instead." to
            ErrorConfig(R.string.error_pdf_encrypted, R.string.error_pdf_encrypted),
        "The PDF password is incorrect. Please provide the correct password." to
            ErrorConfig(R.string.error_pdf_password_incorrect, R.string.error_pdf_password_incorrect),
    )

    /** Matches backend error keys: e.g. COULD_NOT_DETECT_DOCUMENT_TYPE, DOCUMENT_EXPIRED, etc. */
    private val apiKeyPattern = Regex("^[A-Z][A-Z0-9_]+$")

    /**
     * The pattern is anchored at both ends, so containsMatchIn tests the whole string. It requires
     * an upper-case letter followed by at least one more upper-case letter, digit or underscore.
     * "NEW_CODE_42" matches, while "A", "new_code" and "Bad input" do not. In Java-based regex
     * without MULTILINE, $ also matches just before a final line terminator, so "NEW_CODE\n" is
     * treated as a key.
     */
    private fun isApiErrorKey(message: String): Boolean =
        apiKeyPattern.containsMatchIn(message)

    /**
     * Get localized error description string by API error key.
     */
    fun getErrorDescription(context: Context, apiErrorKey: String): String? {
        // This uses an exact key only, with no loose matching. A message that getErrorMessage
        // resolves by substring therefore gets null here. For example, "POA_DOCUMENT_EXPIRED_V2"
        // gets a title but no description, so callers must handle the null.
        val config = mapping[apiErrorKey] ?: return null
        // For entries whose two IDs are equal, this returns the same text as the title.
        return context.getString(config.descriptionResId)
    }

    /**
     * Get localized error message title string by API error key.
     */
    fun getErrorMessage(context: Context, apiErrorKey: String): String {
        // Exact dictionary match on key
        mapping[apiErrorKey]?.let { return context.getString(it.titleResId) }

        // Loose matching
        for ((key, config) in mapping) {
            // Matching ignores case (uppercase() is locale-independent) and checks whether the
            // message contains a key. The first entry in map order wins. "POA_DOCUMENT_EXPIRED_V2" contains
            // "DOCUMENT_EXPIRED", which comes before "POA_DOCUMENT_EXPIRED", so it gets the
            // generic expired title. "INVALID DOCUMENT!" matches the "Invalid document" entry.
            if (apiErrorKey.uppercase().contains(key.uppercase())) {
                // The first containing key returns immediately, so later, longer keys never get a
                // chance. A blank message never reaches this line, because every table key is
                // non-empty and a blank string cannot contain one. Such a message falls through to
                // error_unknown. A message like "Upload failed" that contains no key and fails the
                // pattern is returned as-is.
                return context.getString(config.titleResId)
            }
        }

        // If it looks like an API error key but has no translation, return explicit 'unknown'
        if (apiErrorKey.isBlank() || isApiErrorKey(apiErrorKey)) {
            // Empty messages and code-shaped keys with no loose match get this generic text
            // instead of the raw key. The "DEFAULT" entry is only used if the key contains "DEFAULT".
            return context.getString(R.string.error_unknown)
        }

        // Human-readable message from the backend - display as-is
        return apiErrorKey
    }
}
