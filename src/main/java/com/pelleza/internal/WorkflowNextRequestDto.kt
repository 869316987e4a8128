package com.pelleza.internal

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonObject

/** The body that hands the outputs of the current pane on and asks for the next one. */
internal class WorkflowNextRequestDto(
    val workflowSessionId: String,
    val continuationToken: String,
    val paneOutputs: List<JsonObject?>,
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
