/*
 * Provides nine composable lambdas for the document upload screen, each built once with
 * composableLambdaInstance and a fixed integer key. Five of them take a RowScope receiver and
 * compare the change bits, masked with 0x51, against 16. The other four take only the composer and
 * compare the bits, masked with 0xB, against 2. Every body looks up one string resource through
 * f_2.b and passes it as the first argument to V0_2.b. Only that text differs between the bodies;
 * all the other arguments are the same in all nine.
 */
@file:OptIn(ComposeCompilerApi::class)

package me.didit.sdk.features.document.ui

import J1.f_2
import O0.V0_2
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.ComposeCompilerApi
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import me.didit.sdk.R as AppResources

/**
 * Composable lambdas shared by the document upload screen; each one shows a single localized text.
 */
internal object `ComposableSingletons$DocumentUploadScreenKt` {

    /**
     * Shows the photo library text. The RowScope receiver, named textButton, sets which slots this
     * lambda fits, but the body never reads it.
     */
    internal val lambda_1: (RowScope, Composer, Int) -> Any? = composableLambdaInstance(1874430922, false) { textButton: RowScope, composer: Composer, changed: Int ->
        if ((changed and 0x51) == 16 && composer.skipping) {
            // The wider 0x51 mask includes the bits for the extra RowScope parameter. When the
            // masked value is 16 and the composer is skipping, the earlier output is reused.
            composer.skipToGroupEnd()
            return@composableLambdaInstance
        }
        if (isTraceInProgress()) {
            // The trace key repeats the composableLambdaInstance key. The label is built only
            // while tracing is running.
            traceEventStart(1874430922, changed, -1, "me.didit.sdk.features.document.ui.ComposableSingletons\$DocumentUploadScreenKt.lambda-1.<anonymous> (DocumentUploadScreen.kt:539)")
        }
        // The zero, null and false arguments, along with the three trailing integers, are the same
        // in every lambda here, so only the resource id changes from one lambda to the next.
        V0_2.b(f_2.b(AppResources.string.document_photo_library, composer, 0), null, 0, 0, null, null, null, 0, null, null, 0, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }

    /**
     * Shows the browse files text. It has the same shape and arguments as lambda_1; only the key
     * and the resource differ.
     */
    internal val lambda_2: (RowScope, Composer, Int) -> Any? = composableLambdaInstance(-1524305204, false) { textButton: RowScope, composer: Composer, changed: Int ->
        if ((changed and 0x51) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return@composableLambdaInstance
        }
        if (isTraceInProgress()) {
            traceEventStart(-1524305204, changed, -1, "me.didit.sdk.features.document.ui.ComposableSingletons\$DocumentUploadScreenKt.lambda-2.<anonymous> (DocumentUploadScreen.kt:556)")
        }
        V0_2.b(f_2.b(AppResources.string.document_browse_files, composer, 0), null, 0, 0, null, null, null, 0, null, null, 0, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }

    /**
     * Shows the upload-from text. It takes no RowScope, so it uses the narrower 0xB mask and the
     * value 2.
     */
    internal val lambda_3: (Composer, Int) -> Any? = composableLambdaInstance(1080487248, false) { composer: Composer, changed: Int ->
        if ((changed and 0xB) == 2 && composer.skipping) {
            // When the check passes, the body is skipped and the previous output of this group is
            // kept.
            composer.skipToGroupEnd()
            return@composableLambdaInstance
        }
        if (isTraceInProgress()) {
            traceEventStart(1080487248, changed, -1, "me.didit.sdk.features.document.ui.ComposableSingletons\$DocumentUploadScreenKt.lambda-3.<anonymous> (DocumentUploadScreen.kt:532)")
        }
        V0_2.b(f_2.b(AppResources.string.document_upload_from, composer, 0), null, 0, 0, null, null, null, 0, null, null, 0, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }

    /**
     * Shows the common OK text inside a RowScope slot.
     */
    internal val lambda_4: (RowScope, Composer, Int) -> Any? = composableLambdaInstance(1759826433, false) { textButton: RowScope, composer: Composer, changed: Int ->
        if ((changed and 0x51) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return@composableLambdaInstance
        }
        if (isTraceInProgress()) {
            // Tracing is opened only while a trace is recording, and the matching end call below
            // runs under the same check.
            traceEventStart(1759826433, changed, -1, "me.didit.sdk.features.document.ui.ComposableSingletons\$DocumentUploadScreenKt.lambda-4.<anonymous> (DocumentUploadScreen.kt:570)")
        }
        V0_2.b(f_2.b(AppResources.string.common_ok, composer, 0), null, 0, 0, null, null, null, 0, null, null, 0, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }

    /**
     * Shows the error title text. It is one of the four composer-only lambdas.
     */
    internal val lambda_5: (Composer, Int) -> Any? = composableLambdaInstance(-1010832889, false) { composer: Composer, changed: Int ->
        if ((changed and 0xB) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
            return@composableLambdaInstance
        }
        if (isTraceInProgress()) {
            traceEventStart(-1010832889, changed, -1, "me.didit.sdk.features.document.ui.ComposableSingletons\$DocumentUploadScreenKt.lambda-5.<anonymous> (DocumentUploadScreen.kt:566)")
        }
        V0_2.b(f_2.b(AppResources.string.error_title, composer, 0), null, 0, 0, null, null, null, 0, null, null, 0, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }

    /**
     * Shows the PDF unlock text inside a RowScope slot.
     */
    internal val lambda_6: (RowScope, Composer, Int) -> Any? = composableLambdaInstance(-396300990, false) { textButton: RowScope, composer: Composer, changed: Int ->
        if ((changed and 0x51) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return@composableLambdaInstance
        }
        if (isTraceInProgress()) {
            traceEventStart(-396300990, changed, -1, "me.didit.sdk.features.document.ui.ComposableSingletons\$DocumentUploadScreenKt.lambda-6.<anonymous> (DocumentUploadScreen.kt:644)")
        }
        // The string is looked up again on each run that is not skipped, because f_2.b is called
        // with the current composer.
        V0_2.b(f_2.b(AppResources.string.pdf_unlock, composer, 0), null, 0, 0, null, null, null, 0, null, null, 0, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }

    /**
     * Shows the common cancel text inside a RowScope slot.
     */
    internal val lambda_7: (RowScope, Composer, Int) -> Any? = composableLambdaInstance(1888394180, false) { textButton: RowScope, composer: Composer, changed: Int ->
        if ((changed and 0x51) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return@composableLambdaInstance
        }
        if (isTraceInProgress()) {
            traceEventStart(1888394180, changed, -1, "me.didit.sdk.features.document.ui.ComposableSingletons\$DocumentUploadScreenKt.lambda-7.<anonymous> (DocumentUploadScreen.kt:655)")
        }
        V0_2.b(f_2.b(AppResources.string.common_cancel, composer, 0), null, 0, 0, null, null, null, 0, null, null, 0, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }

    /**
     * Shows the PDF password title text. It is a composer-only lambda with the 0xB mask.
     */
    internal val lambda_8: (Composer, Int) -> Any? = composableLambdaInstance(1128006984, false) { composer: Composer, changed: Int ->
        if ((changed and 0xB) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
            return@composableLambdaInstance
        }
        if (isTraceInProgress()) {
            traceEventStart(1128006984, changed, -1, "me.didit.sdk.features.document.ui.ComposableSingletons\$DocumentUploadScreenKt.lambda-8.<anonymous> (DocumentUploadScreen.kt:586)")
        }
        V0_2.b(f_2.b(AppResources.string.pdf_password_title, composer, 0), null, 0, 0, null, null, null, 0, null, null, 0, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }

    /**
     * Shows the PDF password placeholder text. This is the last of the four composer-only lambdas.
     */
    internal val lambda_9: (Composer, Int) -> Any? = composableLambdaInstance(1167937720, false) { composer: Composer, changed: Int ->
        if ((changed and 0xB) == 2 && composer.skipping) {
            // When the masked bits equal 2 and the composer is skipping, this group's earlier
            // output is reused.
            composer.skipToGroupEnd()
            return@composableLambdaInstance
        }
        if (isTraceInProgress()) {
            traceEventStart(1167937720, changed, -1, "me.didit.sdk.features.document.ui.ComposableSingletons\$DocumentUploadScreenKt.lambda-9.<anonymous> (DocumentUploadScreen.kt:606)")
        }
        V0_2.b(f_2.b(AppResources.string.pdf_password_placeholder, composer, 0), null, 0, 0, null, null, null, 0, null, null, 0, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
        if (isTraceInProgress()) {
            // This ends the trace section opened above, keeping the start and end calls paired.
            traceEventEnd()
        }
    }
}
