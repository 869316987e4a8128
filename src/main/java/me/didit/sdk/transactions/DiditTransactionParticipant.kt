/*
 * Describes one party to a transaction, with free-form maps for address, institution and device
 * data.
 */
package me.didit.sdk.transactions

/**
 * Every field is optional and defaults to null.
 */
data class DiditTransactionParticipant(
    val type: String? = null,
    val externalUserId: String? = null,
    val fullName: String? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val dob: String? = null,
    val address: Map<String, Any?>? = null,
    val institutionInfo: Map<String, Any?>? = null,
    val device: Map<String, Any?>? = null,
    val paymentMethod: DiditTransactionPaymentMethod? = null,
)
