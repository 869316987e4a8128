/*
 * Writes the document type captured at construction into the shared selection state, overwriting
 * any previous selection.
 */
package me.didit.sdk.features.poa.ui

import androidx.compose.runtime.MutableState
import me.didit.sdk.models.session.POADocumentType

private class SelectDocumentType(
    private val docType: POADocumentType,
    private val selectedDocument: MutableState<POADocumentType?>
) : () -> Unit {

    override fun invoke() {
        selectedDocument.value = docType
    }
}
