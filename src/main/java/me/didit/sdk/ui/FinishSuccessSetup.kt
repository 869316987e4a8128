/*
 * Acts as a setup step whose only action is to tell the verification coordinator to finish with
 * success.
 */
package me.didit.sdk.ui

import kotlinx.coroutines.CoroutineScope
import me.didit.sdk.ui.flow.VerificationCoordinator

internal class FinishSuccessSetup(
    private val coordinator: VerificationCoordinator
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        coordinator.finishWithSuccess()
    }
}
