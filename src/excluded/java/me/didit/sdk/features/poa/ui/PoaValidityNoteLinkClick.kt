package me.didit.sdk.features.poa.ui

import androidx.compose.ui.text.AnnotatedString

// Opens the accepted documents list when the clicked offset lies on the link annotation.
private class PoaValidityNoteLinkClick(
    private val annotatedText: AnnotatedString,
    private val linkTag: String,
    private val onSeeAcceptedDocuments: () -> Unit
) : (Int) -> Unit {

    override fun invoke(offset: Int) {
        // Start equals end, so only annotations covering the clicked offset match; other clicks
        // are ignored.
        if (!annotatedText.getStringAnnotations(linkTag, offset, offset).isEmpty()) {
            onSeeAcceptedDocuments()
        }
    }
}
