/*
 * Forwards a person to handleRemove for the shareholder section, as a callback. The two Boolean
 * flags are constructor values, so if they change, a new instance is needed; the list, the
 * removed-sections set and the invalid-party state are shared with the caller.
 */
package me.didit.sdk.features.kyb.ui

import androidx.compose.runtime.MutableState
import me.didit.sdk.features.kyb.components.PartySection
import me.didit.sdk.models.kyb.KybKeyPersonInput

/**
 * Callback that removes a person from the shareholder section.
 */
internal class RemoveShareholderPerson(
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
            section = PartySection.SHAREHOLDER,
        )
    }
}
