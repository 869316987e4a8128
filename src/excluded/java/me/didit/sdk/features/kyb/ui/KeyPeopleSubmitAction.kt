package me.didit.sdk.features.kyb.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import me.didit.sdk.features.kyb.KybCoordinator
import me.didit.sdk.models.kyb.KybKeyPeopleSubmitPayload
import me.didit.sdk.models.kyb.KybKeyPersonInput
import me.didit.sdk.models.kyb.KybRoleSettingRaw

/** Submit click handler for the key-people confirmation screen —
 *  clears the coordinator error, marks the first entry that fails
 *  validation and shows its reason in a Toast, otherwise launches
 *  the coordinator submit with all entries. */
private class KeyPeopleSubmitAction(
  private val coordinator: KybCoordinator,
  private val keyPeople: SnapshotStateList<KybKeyPersonInput>,
  private val roleSettings: List<KybRoleSettingRaw>,
  private val context: Context,
  private val scope: CoroutineScope,
  private val invalidPartyIndex: MutableState<Int>,
) : () -> Unit {

  /**
   * Runs on every tap of submit, so each attempt starts from a cleared error and a cleared mark.
   */
  override fun invoke() {
    // Clears any error from an earlier submit so it isn't shown alongside this attempt's outcome.
    coordinator.clearError()
    // Clear the mark, then look for the first entry that fails validation.
    invalidPartyIndex.value = -1
    // -1 means no entry failed validation.
    fun firstInvalidIndexOrNull(): Int =
      keyPeople.indexOfFirst { validatePartyInput(it, roleSettings) != null }

    val invalidIndex = firstInvalidIndexOrNull()
    if (invalidIndex >= 0) {
      // Only the first failing entry is marked; later invalid entries show up one per tap as each
      // is fixed.
      invalidPartyIndex.value = invalidIndex
      // Toast shows the entry's name followed by the validation reason.
      val entry = keyPeople[invalidIndex]
      // Validation runs again on the marked entry to get its reason text; the fallback keeps the
      // message non-null.
      val issue = validatePartyInput(entry, roleSettings) ?: ""
      // A null name falls through to companyName, then to "Untitled"; an empty name is not null
      // and gives an empty label.
      val label = entry.fullName ?: entry.companyName ?: "Untitled"
      val message = "$label: $issue"
      Toast.makeText(context, message, Toast.LENGTH_LONG).show()
      // Nothing is submitted while any entry fails validation.
      return
    }
    // Copies the entries so later edits to the list don't change a payload already being sent.
    val payload = KybKeyPeopleSubmitPayload(keyPeople = keyPeople.toList())
    scope.launch { coordinator.submitKeyPeople(payload) }
  }
}
