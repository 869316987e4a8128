package com.pelleza.internal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The embedded open link action link with account numbers. */
@Serializable
@SerialName("com.pelleza.internal.networking.model.EmbeddedOpenLinkActionLinkWithAccountNumbers")
internal class EmbeddedOpenLinkActionLinkWithAccountNumbers
