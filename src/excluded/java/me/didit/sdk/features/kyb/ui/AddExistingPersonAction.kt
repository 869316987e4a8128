/*
 * Wraps a callback and one person into a no-argument action that passes that person along.
 */
package me.didit.sdk.features.kyb.ui

import me.didit.sdk.models.kyb.KybKeyPersonInput

private class AddExistingPersonAction(private val onAddExisting: (KybKeyPersonInput) -> Unit, private val person: KybKeyPersonInput) : () -> Unit {

  override fun invoke() = onAddExisting(person)
}
