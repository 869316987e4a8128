/*
 * Provides a no-argument callback for adding a shareholder: it calls openAddEditor with the held
 * editing index, editor section and visibility states and the shareholder section.
 */
package me.didit.sdk.features.kyb.ui

import androidx.compose.runtime.MutableState
import me.didit.sdk.features.kyb.components.PartySection

internal class OpenAddShareholderEditor(
    private val editingIndex: MutableState<Int?>,
    private val editorSection: MutableState<PartySection?>,
    private val showEditor: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        openAddEditor(
            editingIndex = editingIndex,
            editorSection = editorSection,
            showEditor = showEditor,
            section = PartySection.SHAREHOLDER,
        )
    }
}
