/*
 * Opens the editor on an existing person in the representative section, as a callback that takes
 * that person.
 */
package me.didit.sdk.features.kyb.ui

import androidx.compose.runtime.MutableState
import me.didit.sdk.features.kyb.components.PartySection
import me.didit.sdk.models.kyb.KybKeyPersonInput

internal class EditRepresentativePerson(
    private val invalidPartyIndex: MutableState<Int?>,
    private val keyPeople: MutableList<KybKeyPersonInput>,
    private val editingIndex: MutableState<Int?>,
    private val editorSection: MutableState<PartySection?>,
    private val showEditor: MutableState<Boolean>,
) : (KybKeyPersonInput) -> Unit {

    override fun invoke(person: KybKeyPersonInput) {
        // setInvalidPartyIndex receives -1 before openEditEditor runs, so this call always comes
        // first in each invocation.
        setInvalidPartyIndex(invalidPartyIndex, -1)
        // The index comes from indexOfParty over keyPeople at call time, and is passed with the
        // three editor states this instance holds.
        openEditEditor(
            editingIndex = editingIndex,
            editorSection = editorSection,
            showEditor = showEditor,
            index = indexOfParty(keyPeople, person),
            section = PartySection.REPRESENTATIVE,
        )
    }
}
