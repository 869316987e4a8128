/*
 * Installs the completion callback on the document AI upload manager. When an upload finishes, the
 * manager hands its next session step to the verification coordinator's shared step-completion
 * path.
 */
package me.didit.sdk.ui

import kotlinx.coroutines.CoroutineScope
import me.didit.sdk.features.documentai.DocumentAiUploadManager
import me.didit.sdk.ui.flow.VerificationCoordinator

internal class DocumentAiCompletionSetup(
    private val documentAiUploadManager: DocumentAiUploadManager,
    private val coordinator: VerificationCoordinator
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Each call assigns a new handler and replaces any handler that was assigned before.
        documentAiUploadManager.onComplete = DocumentAiStepCompleteHandler(coordinator)
    }
}
