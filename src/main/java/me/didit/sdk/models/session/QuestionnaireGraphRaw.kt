package me.didit.sdk.models.session

import com.google.gson.annotations.SerializedName

/** Flow/branching graph as received from the API. */
data class QuestionnaireGraphRaw(
    @SerializedName("start_node")
    val startNode: String,
    @SerializedName("nodes")
    val nodes: Map<String, GraphNodeRaw> = emptyMap(),
)
