/*
 * Turns a raw API graph into one whose nodes are resolved for one language, keeping the same start
 * node and node keys.
 */
package me.didit.sdk.models.session

/** Flow/branching graph with its nodes resolved for a language. */
data class QuestionnaireGraph(
    val startNode: String,
    val nodes: Map<String, GraphNode>,
) {
    companion object {

        /**
         * Each node goes through GraphNode.from with the same language.
         */
        fun from(raw: QuestionnaireGraphRaw, language: String = "en"): QuestionnaireGraph =
            QuestionnaireGraph(
                startNode = raw.startNode,
                nodes = raw.nodes.mapValues { GraphNode.from(it.value, language) },
            )

    }
}
