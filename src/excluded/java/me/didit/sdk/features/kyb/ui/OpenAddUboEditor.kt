/*
 * Provides a no-argument callback for adding a UBO, which calls openAddEditor with the held editor
 * states and the UBO section and passes no index.
 */
package me.didit.sdk.features.kyb.ui

import androidx.compose.runtime.MutableState
import me.didit.sdk.features.kyb.components.PartySection

internal class OpenAddUboEditor(
    private val editingIndex: MutableState<Int?>,
    private val editorSection: MutableState<PartySection?>,
    private val showEditor: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        openAddEditor(
            editingIndex = editingIndex,
            editorSection = editorSection,
            showEditor = showEditor,
            section = PartySection.UBO,
        )
    }
}
