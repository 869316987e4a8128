/*
 * Gson-mapped reply to an email verification request, in which every field is nullable.
 */
package me.didit.sdk.core.network

import com.google.gson.annotations.SerializedName

/**
 * Response of the email verification request.
 */
internal data class EmailVerifyResponse(
    @SerializedName("code_size") val codeSize: Int? = null,
    @SerializedName("email") val email: String? = null,
    @SerializedName("next_step") val nextStep: String? = null,
    @SerializedName("valid") val valid: Boolean? = null,
    @SerializedName("status") val status: String? = null
) {
    /**
     * Any code_size in the reply counts as a sent code, including 0; a missing code_size means
     * false.
     */
    val isCodeSent: Boolean get() = codeSize != null
}
