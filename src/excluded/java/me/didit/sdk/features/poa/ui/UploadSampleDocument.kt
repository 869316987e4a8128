/*
 * Suspending function object, usable as a coroutine block, that uploads its stored bytes through
 * the upload manager with a fixed JPEG MIME type.
 */
package me.didit.sdk.features.poa.ui

import me.didit.sdk.features.poa.PoaUploadManager
import kotlinx.coroutines.CoroutineScope

private class UploadSampleDocument(
    private val uploadManager: PoaUploadManager,
    private val data: ByteArray
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        uploadManager.uploadDocument(documentData = data, mimeType = "image/jpeg")
    }
}
