/*
 * Models one breadcrumb of a reported event and keeps the serializers of its six elements in
 * constructor order: five strings, then the data map.
 */
package com.pelleza.internal

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer

/** One step that led to a reported event. */
internal class SentryBreadcrumb(
    val type: String,
    val timestamp: String,
    val level: String,
    val message: String,
    val category: String,
    val data: Map<String, String>,
) {
    /**
     * The map serializer is built on first use; the string ones are ready values wrapped by
     * lazyOf.
     */
    companion object {
        /** The element serializers by descriptor index. */
        val cachedSerializers: Array<Lazy<KSerializer<*>>> = arrayOf(
            lazyOf(String.serializer()),
            lazyOf(String.serializer()),
            lazyOf(String.serializer()),
            lazyOf(String.serializer()),
            lazyOf(String.serializer()),
            lazy { MapSerializer(String.serializer(), String.serializer()) },
        )
    }
}
