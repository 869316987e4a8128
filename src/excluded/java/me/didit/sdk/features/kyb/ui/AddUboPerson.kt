/*
 * Implements a one-argument callback that appends clonePartyForSection's UBO result for the given
 * person to the shared keyPeople list.
 */
package me.didit.sdk.features.kyb.ui

import me.didit.sdk.features.kyb.components.PartySection
import me.didit.sdk.models.kyb.KybKeyPersonInput

internal class AddUboPerson(
    private val keyPeople: MutableList<KybKeyPersonInput>,
) : (KybKeyPersonInput) -> Unit {

    override fun invoke(person: KybKeyPersonInput) {
        keyPeople.add(person.clonePartyForSection(PartySection.UBO))
    }
}
