package com.pelleza.internal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The embedded link token configuration.
 * @param linkToken The Plaid link token.
 * @param linkOpenId The link open ID.
 * @param linkPersistentId The link persistent ID.
 * @param embeddedComponentConfiguration The embedded component configuration.
 * @param platformIdentifierConfiguration The platform identifier configuration.
 */
@Serializable
@SerialName("com.pelleza.internal.networking.model.EmbeddedLinkTokenConfig")
internal data class EmbeddedLinkTokenConfig(
    @SerialName("link_token")
    val linkToken: String,
    @SerialName("link_open_id")
    val linkOpenId: String,
    @SerialName("link_persistent_id")
    val linkPersistentId: String,
    @SerialName("embedded_component_configuration")
    val embeddedComponentConfiguration: EmbeddedComponentConfiguration,
    @SerialName("platform_identifier_configuration")
    val platformIdentifierConfiguration: PlatformIdentifierConfiguration,
)
