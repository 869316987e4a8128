package me.didit.sdk.features.kyb.ui

import me.didit.sdk.features.kyb.components.PartySection
import me.didit.sdk.models.kyb.KybKeyPersonInput

/**
 * Callback that adds a copy of the person to the representative section.
 */
internal class AddRepresentativePerson(
    private val keyPeople: MutableList<KybKeyPersonInput>,
) : (KybKeyPersonInput) -> Unit {

    override fun invoke(person: KybKeyPersonInput) {
        // Appends a clone made for the representative section, not the passed instance, and
        // removes nothing from keyPeople.
        keyPeople.add(person.clonePartyForSection(PartySection.REPRESENTATIVE))
    }
}
