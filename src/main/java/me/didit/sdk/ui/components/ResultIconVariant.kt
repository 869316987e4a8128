package me.didit.sdk.ui.components

/** Glyph painted inside a [ResultIcon]. */
enum class ResultIconVariant {
    /**
     * Adding a constant needs new branches in the color, glyphPath and glyphPivot mappings.
     */
    SUCCESS,
    REVIEW,
    ERROR,
}
