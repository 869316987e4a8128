/*
 * Models a reported event and keeps one serializer per element, eleven in constructor order: seven
 * strings, the tags map, the fingerprint list, the breadcrumb list, which goes through
 * SentryBreadcrumbSerializer, and the contexts map.
 */
package com.pelleza.internal

import com.pelleza.internal.reporting.SentryBreadcrumbSerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer

/** A crash or error report. */
internal class SentryEvent(
    val eventId: String,
    val message: String,
    val timestamp: String,
    val level: String,
    val platform: String,
    val release: String,
    val environment: String,
    val tags: Map<String, String>,
    val fingerprint: List<String>?,
    val breadcrumbs: List<SentryBreadcrumb>,
    val contexts: Map<String, String>,
) {
    /**
     * Only the map and list serializers wait for first use in lazy blocks; adding or moving a
     * constructor parameter needs the same change in this array, since positions are matched by
     * index.
     */
    companion object {
        /** The element serializers by descriptor index. */
        val cachedSerializers: Array<Lazy<KSerializer<*>>> = arrayOf(
            lazyOf(String.serializer()),
            lazyOf(String.serializer()),
            lazyOf(String.serializer()),
            lazyOf(String.serializer()),
            lazyOf(String.serializer()),
            lazyOf(String.serializer()),
            lazyOf(String.serializer()),
            lazy { MapSerializer(String.serializer(), String.serializer()) },
            lazy { ListSerializer(String.serializer()) },
            lazy { ListSerializer(SentryBreadcrumbSerializer) },
            lazy { MapSerializer(String.serializer(), String.serializer()) },
        )
    }
}
