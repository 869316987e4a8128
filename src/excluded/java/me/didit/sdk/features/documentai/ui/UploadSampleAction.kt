/*
 * Uploads a bundled sample invoice for a fixed document key: the drawable is loaded as JPEG bytes,
 * and the upload then runs as a coroutine on the given scope.
 */
package me.didit.sdk.features.documentai.ui

import android.content.Context
import me.didit.sdk.R
import me.didit.sdk.features.documentai.DocumentAiUploadManager
import me.didit.sdk.features.sandbox.SandboxSampleLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class UploadSampleAction(
    private val context: Context,
    private val scope: CoroutineScope,
    private val uploadManager: DocumentAiUploadManager,
    private val activeKey: String,
) : () -> Unit {
    override fun invoke() {
        SandboxSampleLoader
            .loadJpegBytes(context, R.drawable.sandbox_sample_docai_invoice)
            ?.let { bytes ->
                scope.launch {
                    uploadManager.uploadDocument(activeKey, bytes, "image/jpeg")
                }
            }
    }
}
