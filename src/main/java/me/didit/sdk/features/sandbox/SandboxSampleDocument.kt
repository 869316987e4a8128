package me.didit.sdk.features.sandbox

import me.didit.sdk.models.DocumentType

/**
 * A sample document image bundled with the SDK so the upload path can be exercised
 * without a physical document.
 */
internal data class SandboxSampleDocument(
    val slug: String,
    val country: String,      // ISO-3166-1 alpha-3, uppercase
    val documentType: DocumentType,
    val frontRes: Int,
    val backRes: Int? = null
)
