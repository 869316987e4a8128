package me.didit.sdk.features.kyb.ui

import me.didit.sdk.features.kyb.components.PartySection
import me.didit.sdk.models.kyb.KybKeyPersonInput

/**
 * Callback that adds a copy of the person to the shareholder section.
 */
internal class AddShareholderPerson(
    private val keyPeople: MutableList<KybKeyPersonInput>,
) : (KybKeyPersonInput) -> Unit {

    override fun invoke(person: KybKeyPersonInput) {
        // Stores a clone made for the shareholder section; the passed person itself is not added.
        keyPeople.add(person.clonePartyForSection(PartySection.SHAREHOLDER))
    }
}
