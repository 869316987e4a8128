/*
 * Holds a link token with its open and persistent ids and a nested platform identifier
 * configuration, read from snake_case JSON keys through kotlinx.serialization.
 */
package com.pelleza.internal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The first four fields have no defaults, so decoding fails when any of those keys is absent; the
 * five nullable fields become null when their keys are missing.
 */
@Serializable
@SerialName("com.pelleza.internal.networking.model.LinkTokenConfig")
internal class LinkTokenConfig(
    @SerialName("link_token")
    val linkToken: String,

    @SerialName("link_open_id")
    val linkOpenId: String,

    @SerialName("link_persistent_id")
    val linkPersistentId: String,

    @SerialName("platform_identifier_configuration")
    val platformIdentifierConfiguration: PlatformIdentifierConfiguration,

    @SerialName("institution_id")
    val institutionId: String? = null,

    @SerialName("webview_fallback_id")
    val webviewFallbackId: String? = null,

    @SerialName("enable_account_select")
    val enableAccountSelect: Boolean? = null,

    @SerialName("embedded_workflow_session_id")
    val embeddedWorkflowSessionId: String? = null,

    @SerialName("embedded_open_link_configuration")
    val embeddedOpenLinkConfiguration: EmbeddedOpenLinkConfiguration? = null,
)
