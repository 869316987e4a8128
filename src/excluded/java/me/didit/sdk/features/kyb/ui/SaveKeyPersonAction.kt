package me.didit.sdk.features.kyb.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import me.didit.sdk.models.kyb.KybKeyPersonInput

/** Save callback for the editor sheet — appends a new row to
 *  [keyPeople] when editingIndex < 0, or replaces the row at
 *  editingIndex in place on edit. Then closes the sheet. */
private class SaveKeyPersonAction(
  private val keyPeople: SnapshotStateList<KybKeyPersonInput>,
  private val editingIndex: MutableState<Int>,
  private val showEditor: MutableState<Boolean>,
) : (KybKeyPersonInput) -> Unit {

  override fun invoke(person: KybKeyPersonInput) {
    // A negative index appends; otherwise it must be a valid row index, or the set throws
    // IndexOutOfBoundsException.
    if (editingIndex.value >= 0) keyPeople[editingIndex.value] = person else keyPeople.add(person)
    // Closes the sheet on both paths; editingIndex is left as is.
    showEditor.value = false
  }
}
