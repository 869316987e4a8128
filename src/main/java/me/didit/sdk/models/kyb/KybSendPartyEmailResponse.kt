/*
 * Response holding a status string and the email address it concerns.
 */
package me.didit.sdk.models.kyb

import com.google.gson.annotations.SerializedName

data class KybSendPartyEmailResponse(
    @SerializedName("status")
    val status: String,
    @SerializedName("email")
    val email: String
)
