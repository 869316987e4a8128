/*
 * Provides a no-argument callback that calls openAddEditor with its three editor states and the
 * representative section; unlike the edit callbacks, it passes no person or index.
 */
package me.didit.sdk.features.kyb.ui

import androidx.compose.runtime.MutableState
import me.didit.sdk.features.kyb.components.PartySection

/**
 * Callback that opens the editor to add a representative.
 */
internal class OpenAddRepresentativeEditor(
    private val editingIndex: MutableState<Int?>,
    private val editorSection: MutableState<PartySection?>,
    private val showEditor: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        openAddEditor(
            editingIndex = editingIndex,
            editorSection = editorSection,
            showEditor = showEditor,
            section = PartySection.REPRESENTATIVE,
        )
    }
}
