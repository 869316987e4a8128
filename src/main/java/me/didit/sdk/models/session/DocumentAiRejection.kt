package me.didit.sdk.models.session

import com.google.gson.annotations.SerializedName

/** Document AI rejection payload. */
data class DocumentAiRejection(
    @SerializedName("can_retry") val canRetry: Boolean,
    @SerializedName("retries_left") val retriesLeft: Int,
    @SerializedName("attempts_used") val attemptsUsed: Int,
    @SerializedName("max_attempts") val maxAttempts: Int,
    @SerializedName("reasons") val reasons: List<String>,
    @SerializedName("missing_fields") val missingFields: List<String>
)
