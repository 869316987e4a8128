/*
 * Turns raw Poa document settings into typed form. Only an enabled value of 1 counts as true, so 0
 * or 2 give false, and a null raw gives null.
 */
package me.didit.sdk.models.session

data class PoaDocumentDetails(
    val enabled: Boolean,
    val ageMonths: Int?,
) {
    companion object {
        fun from(raw: PoaDocumentDetailsRaw?): PoaDocumentDetails? {
            raw ?: return null
            return PoaDocumentDetails(
                enabled = raw.enabled == 1,
                ageMonths = raw.ageMonths,
            )
        }
    }
}
