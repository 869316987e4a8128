package me.didit.sdk.ui.components

/**
 * One animated word: [chars] holds its characters and [startIndex] the
 * index at which the word starts.
 */
internal data class ThinkingWord(
    val chars: List<Char>,
    val startIndex: Int,
)
