/*
 * Holds three composable lambdas, each built once and kept in a field, that each render a single
 * Text from a string resource: two take a RowScope receiver and show the photo-library and
 * browse-files strings, and one takes no receiver and shows the upload-from string. Each body runs
 * only when its change flags report new input or the composer is not skipping; otherwise
 * skipToGroupEnd keeps the earlier output. While a trace is recording, the body is wrapped in
 * traceEventStart and traceEventEnd, using the same key that was given to
 * composableLambdaInstance.
 */
package me.didit.sdk.features.kyb.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.res.stringResource
import me.didit.sdk.R

internal object ComposableSingletonsDocumentUploadScreen {
    /**
     * Row-scoped content that shows the photo-library string; the key passed to
     * composableLambdaInstance is passed again to traceEventStart below.
     */
    internal var lambda_1: Function3<RowScope, Composer, Int, Any?> = composableLambdaInstance(
        -1280099831,
        false
    ) { textButton: RowScope, composer: Composer, changed: Int ->
        if (changed and 0x51 != 0x10 || !composer.skipping) {
            // Tracing calls are made only while a trace is recording, so ordinary runs never build
            // the trace label.
            if (isTraceInProgress()) {
                traceEventStart(
                    -1280099831,
                    changed,
                    -1,
                    "me.didit.sdk.features.kyb.ui.ComposableSingletons\$DocumentUploadScreenKt.lambda-1.<anonymous> (DocumentUploadScreen.kt:407)"
                )
            }
            Text(
                text = stringResource(R.string.document_photo_library)
            )
            // Both branches return after the Text; the traced branch first calls traceEventEnd to
            // close the section opened above, keeping start and end paired.
            if (isTraceInProgress()) {
                traceEventEnd()
                return@composableLambdaInstance
            }
            return@composableLambdaInstance
        }
        // Reached only when the flags report no change and the composer is skipping, so the
        // group's earlier content is kept instead of being rerun.
        composer.skipToGroupEnd()
    }
    /**
     * Same shape as lambda_1 with its own key, showing the browse-files string instead.
     */
    internal var lambda_2: Function3<RowScope, Composer, Int, Any?> = composableLambdaInstance(
        -299145017,
        false
    ) { textButton: RowScope, composer: Composer, changed: Int ->
        if (changed and 0x51 != 0x10 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -299145017,
                    changed,
                    -1,
                    "me.didit.sdk.features.kyb.ui.ComposableSingletons\$DocumentUploadScreenKt.lambda-2.<anonymous> (DocumentUploadScreen.kt:422)"
                )
            }
            Text(
                text = stringResource(R.string.document_browse_files)
            )
            if (isTraceInProgress()) {
                traceEventEnd()
                return@composableLambdaInstance
            }
            return@composableLambdaInstance
        }
        composer.skipToGroupEnd()
    }
    /**
     * Takes no RowScope, so its change flags are tested with a different mask, 0xB against 0x2,
     * than the row lambdas use, 0x51 against 0x10; it shows the upload-from string.
     */
    internal var lambda_3: Function2<Composer, Int, Any?> = composableLambdaInstance(
        2135722435,
        false
    ) { composer: Composer, changed: Int ->
        if (changed and 0xB != 0x2 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    2135722435,
                    changed,
                    -1,
                    "me.didit.sdk.features.kyb.ui.ComposableSingletons\$DocumentUploadScreenKt.lambda-3.<anonymous> (DocumentUploadScreen.kt:400)"
                )
            }
            Text(
                text = stringResource(R.string.document_upload_from)
            )
            if (isTraceInProgress()) {
                traceEventEnd()
                return@composableLambdaInstance
            }
            return@composableLambdaInstance
        }
        // Skips the Text when the flags report no change and the composer is skipping, reusing the
        // group's earlier output.
        composer.skipToGroupEnd()
    }
}
