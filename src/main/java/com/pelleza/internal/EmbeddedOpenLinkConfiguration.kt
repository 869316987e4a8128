package com.pelleza.internal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The embedded open link configuration. */
@Serializable
@SerialName("com.pelleza.internal.networking.model.EmbeddedOpenLinkConfiguration")
internal class EmbeddedOpenLinkConfiguration
