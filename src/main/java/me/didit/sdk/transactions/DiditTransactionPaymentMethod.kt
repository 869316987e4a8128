/*
 * Describes a participant's payment method; all three fields are optional strings.
 */
package me.didit.sdk.transactions

data class DiditTransactionPaymentMethod(
    val type: String? = null,
    val accountId: String? = null,
    val issuingCountry: String? = null,
)
