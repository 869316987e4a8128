/*
 * Wraps armAndClose as a no-argument callback that arms the slug held in pendingSlugDelegate. The
 * slug is read when the callback is invoked, not when it is built.
 */
package me.didit.sdk.features.sandbox.ui

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

/**
 * Arms the pending slug, if there is one.
 */
internal class ArmPendingSlugAction(
  private val pendingSlugDelegate: MutableState<String?>,
  private val scope: CoroutineScope,
  private val armErrorDelegate: MutableState<Boolean>,
  private val isArmingDelegate: MutableState<Boolean>,
  private val onArmed: (action: String?) -> Unit,
) : () -> Unit {
  override fun invoke() {
    // A null pending slug makes the call a no-op, so armAndClose is never reached without an
    // action.
    val slug = pendingSlugDelegate.value ?: return
    armAndClose(scope, pendingSlugDelegate, armErrorDelegate, isArmingDelegate, onArmed, slug)
  }
}
