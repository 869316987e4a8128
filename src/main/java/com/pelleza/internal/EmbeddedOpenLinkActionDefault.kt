package com.pelleza.internal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The embedded open link action default. */
@Serializable
@SerialName("com.pelleza.internal.networking.model.EmbeddedOpenLinkActionDefault")
internal class EmbeddedOpenLinkActionDefault
