package com.pelleza.internal

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonObject

/** The body that reports client events of a workflow session. */
internal class WorkflowEventRequestDto(
    val workflowSessionId: String,
    val webviewFallbackId: String,
    val events: List<JsonObject?>,
) {
    companion object {
        /** The element serializers by descriptor index. */
        val serializers: Array<Lazy<KSerializer<*>>> = arrayOf(
            lazyOf(String.serializer()),
            lazyOf(String.serializer()),
            lazy { ListSerializer(JsonObject.serializer().nullable) },
        )
    }
}
