package me.didit.sdk.models.kyb

import com.google.gson.annotations.SerializedName

/**
 * One role category configured for the KYB key-people step. A role with no entry is not offered
 * when settings are present.
 */
data class KybRoleSettingRaw(
    @SerializedName("role") val role: String,
    /** Whether a party in this role may skip its own verification. */
    @SerializedName("allow_skip") val allowSkip: Boolean? = null
)

/**
 * Without role settings every role is enabled; with settings only the listed roles are.
 */
fun isRoleEnabled(role: String, settings: List<KybRoleSettingRaw>?): Boolean =
    settings == null || settings.any { it.role == role }

/**
 * A party needs an email for its verification link unless it skips verification and its role
 * allows skipping.
 */
fun partyRequiresEmail(
    role: String?,
    skipVerification: Boolean?,
    roleSettings: List<KybRoleSettingRaw>?,
): Boolean {
    if (skipVerification != true) return true
    return roleSettings?.find { it.role == role }?.allowSkip != true
}
