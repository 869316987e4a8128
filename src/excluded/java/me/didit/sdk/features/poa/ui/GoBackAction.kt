/*
 * Adapts PoaCoordinator.goBack into a Function0 callback holding only the coordinator.
 */
package me.didit.sdk.features.poa.ui

import me.didit.sdk.features.poa.PoaCoordinator

/**
 * Navigates back through the coordinator.
 */
private class GoBackAction(
    private val coordinator: PoaCoordinator,
) : Function0<Unit> {
  override fun invoke() {
    this.coordinator.goBack()
  }
}
