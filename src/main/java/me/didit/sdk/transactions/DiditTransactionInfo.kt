/*
 * Carries transaction details; every field is nullable and defaults to null, so callers may set
 * any subset by name.
 */
package me.didit.sdk.transactions

data class DiditTransactionInfo(
    val direction: String? = null,
    val amount: Double? = null,
    val currency: String? = null,
    val currencyType: String? = null,
    val amountInDefaultCurrency: Double? = null,
    val defaultCurrencyCode: String? = null,
    val paymentDetails: String? = null,
    val paymentTxnId: String? = null,
    val type: String? = null,
    val cryptoParams: Map<String, Any?>? = null,
)
