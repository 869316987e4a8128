/*
 * Wraps armAndClose as a one-argument (String) -> Unit callback. Each invoke passes the captured
 * scope, the three MutableState holders and onArmed unchanged, along with the action string it
 * receives.
 */
package me.didit.sdk.features.sandbox.ui

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

/**
 * Forwards the given action to [armAndClose].
 */
internal class ArmAndCloseReference(
  private val scope: CoroutineScope,
  private val pendingSlugDelegate: MutableState<String?>,
  private val armErrorDelegate: MutableState<Boolean>,
  private val isArmingDelegate: MutableState<Boolean>,
  private val onArmed: (action: String?) -> Unit,
) : (String) -> Unit {
  override fun invoke(p1: String) {
    armAndClose(scope, pendingSlugDelegate, armErrorDelegate, isArmingDelegate, onArmed, p1)
  }
}
