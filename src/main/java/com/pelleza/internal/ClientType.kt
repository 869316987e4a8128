package com.pelleza.internal

import kotlinx.serialization.Serializable

/** The kind of client that sends the SDK metadata. */
@Serializable
internal enum class ClientType {
    ANDROID,
}
