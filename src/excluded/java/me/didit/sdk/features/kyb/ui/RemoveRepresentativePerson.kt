/*
 * Forwards a person to handleRemove for the representative section, as a callback. Along with the
 * shared keyPeople list, handleRemove gets the removed-sections set, the invalid-party state, and
 * the UBO and shareholder flags, which are fixed when the instance is built.
 */
package me.didit.sdk.features.kyb.ui

import androidx.compose.runtime.MutableState
import me.didit.sdk.features.kyb.components.PartySection
import me.didit.sdk.models.kyb.KybKeyPersonInput

/**
 * Callback that removes a person from the representative section.
 */
internal class RemoveRepresentativePerson(
    private val keyPeople: MutableList<KybKeyPersonInput>,
    private val removedPartySections: MutableSet<PartySection>,
    private val uboEnabled: Boolean,
    private val shareholderEnabled: Boolean,
    private val invalidPartyIndex: MutableState<Int?>,
) : (KybKeyPersonInput) -> Unit {

    override fun invoke(person: KybKeyPersonInput) {
        handleRemove(
            keyPeople = keyPeople,
            removedPartySections = removedPartySections,
            uboEnabled = uboEnabled,
            shareholderEnabled = shareholderEnabled,
            invalidPartyIndex = invalidPartyIndex,
            person = person,
            section = PartySection.REPRESENTATIVE,
        )
    }
}
