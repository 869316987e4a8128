package com.pelleza.internal

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer

/** An SDK that wraps this one, by its client type and version. */
internal class WrappingSdk(
    val clientType: ClientType,
    val version: String,
) {
    companion object {
        /** The element serializers by descriptor index. */
        val cachedSerializers: Array<Lazy<KSerializer<*>>> = arrayOf(
            lazy { ClientType.serializer() },
            lazyOf(String.serializer()),
        )
    }
}
