/*
 * Holds a transaction id, which is always set, with an optional status, travel-rule status and
 * required action.
 */
package me.didit.sdk.transactions

data class DiditTransactionResult(
    val transactionId: String,
    val status: String? = null,
    val travelRuleStatus: String? = null,
    val actionRequired: DiditTransactionActionRequired? = null,
)
