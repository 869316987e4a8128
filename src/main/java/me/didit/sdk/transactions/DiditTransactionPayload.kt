/*
 * Bundles one transaction's input: subject and counterparty participants, info, travel-rule data
 * and free-form props.
 */
package me.didit.sdk.transactions

/**
 * Only txnId is required; every other field defaults to null.
 */
data class DiditTransactionPayload(
    val txnId: String,
    val txnDate: String? = null,
    val zoneId: String? = null,
    val type: String? = null,
    val info: DiditTransactionInfo? = null,
    val subject: DiditTransactionParticipant? = null,
    val counterparty: DiditTransactionParticipant? = null,
    val props: Map<String, Any?>? = null,
    val travelRule: DiditTravelRule? = null,
    val includeCryptoScreening: Boolean? = null,
)
