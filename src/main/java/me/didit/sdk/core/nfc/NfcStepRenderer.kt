/*
 * Composable contract for the NFC step: step position, optional close action and completion
 * callback.
 */
package me.didit.sdk.core.nfc

import androidx.compose.runtime.Composable

public interface NfcStepRenderer {
    @Composable
    public fun Render(
        currentFeatureIndex: Int,
        totalFeatures: Int,
        onClose: (() -> Unit)?,
        onComplete: (DiditResult) -> Unit,
    )
}
