/*
 * Keeps three shared text lambdas for the document upload options, each showing one string
 * resource: document_upload_from, document_photo_library or document_browse_files. Each lambda
 * uses its int argument and the composer's skipping flag to decide whether to run. If it runs, it
 * resolves the string through the composer and passes it to Texts.text, wrapped in optional trace
 * calls. If not, it skips to the group end. lambda-1 and lambda-2 also take a RowScope as their
 * first parameter, while lambda-3 takes only the composer and the int.
 */
package me.didit.sdk.features.documentai.ui

import resources.StringResources

import material.Texts

import runtime.Composer
import runtime.ComposerTracing

import lambdas.ComposableLambdas

import me.didit.sdk.R as AppResources

import layout.RowScope

/**
 * The properties of the nested object are set once, when that object is first used, and the same
 * lambda instances are returned on every access after that.
 */
object ComposableSingletons {

    // Shared composable text lambdas for the document upload options; each one
    // skips to the group end when its inputs are unchanged and the composer allows skipping.
    object DocumentAiStepViewKt {
        /**
         * The body runs unless the bits of i under mask 0xB equal 2 and the composer is skipping.
         * For example, i=2 while skipping gives 2 and 0xB = 2, so it skips. i=3 gives 3, so the
         * text is drawn even while skipping.
         */
        internal val `lambda-3`: Function2<Composer, Int, Unit> = ComposableLambdas.composableLambdaInstance(1253312828, false) { composer: Composer, i: Int ->
            if ((i and 0xB) != 2 || !composer.getSkipping()) {
                if (ComposerTracing.isTraceInProgress()) {
                    // Every traceEventStart here is matched by the traceEventEnd after the text,
                    // because both sit under the same isTraceInProgress check. The label string
                    // only names this lambda in traces.
                    ComposerTracing.traceEventStart(
                        1253312828,
                        i,
                        -1,
                        "me.didit.sdk.features.documentai.ui.ComposableSingletons\$DocumentAiStepViewKt.lambda-3.<anonymous> (DocumentAiStepView.kt:346)"
                    )
                }
                // 131070 is 0x1FFFE, with bits 1 to 16 set and bit 0 clear. This flags every
                // argument after the string to use its default.
                Texts.text(
                    StringResources.stringResource(AppResources.string.document_upload_from, composer, 0),
                    null,
                    0L,
                    0L,
                    null,
                    null,
                    null,
                    0L,
                    null,
                    null,
                    0L,
                    0,
                    false,
                    0,
                    0,
                    null,
                    null,
                    composer,
                    0,
                    0,
                    131070
                )
                // This check is made again rather than kept from the start, so the end call
                // depends on the tracing state at this point.
                if (ComposerTracing.isTraceInProgress()) {
                    ComposerTracing.traceEventEnd()
                }
            } else {
                // Skipping keeps the text emitted last time. The group must still be closed so the
                // composer's position stays aligned with its siblings.
                composer.skipToGroupEnd()
            }
        }

        /**
         * Here the mask is 0x51 and the skip value is 16. i=16 while skipping gives 16 and 0x51 =
         * 16, so it skips. i=17 gives 17, so it runs. The number passed to
         * composableLambdaInstance is passed again to traceEventStart.
         */
        internal val `lambda-1` = ComposableLambdas.composableLambdaInstance(-1823912446, false) { rowScope: RowScope, composer: Composer, i: Int ->
            if ((i and 0x51) != 16 || !composer.getSkipping()) {
                if (ComposerTracing.isTraceInProgress()) {
                    ComposerTracing.traceEventStart(
                        -1823912446,
                        i,
                        -1,
                        "me.didit.sdk.features.documentai.ui.ComposableSingletons\$DocumentAiStepViewKt.lambda-1.<anonymous> (DocumentAiStepView.kt:353)"
                    )
                }
                // The same layout of defaults as lambda-3 is used, ending in 131070. Only the
                // string resource is different.
                Texts.text(
                    StringResources.stringResource(AppResources.string.document_photo_library, composer, 0),
                    null,
                    0L,
                    0L,
                    null,
                    null,
                    null,
                    0L,
                    null,
                    null,
                    0L,
                    0,
                    false,
                    0,
                    0,
                    null,
                    null,
                    composer,
                    0,
                    0,
                    131070
                )
                if (ComposerTracing.isTraceInProgress()) {
                    ComposerTracing.traceEventEnd()
                }
            } else {
                // This has the same role as the skip branch in lambda-3. It leaves the last photo
                // library text in place.
                composer.skipToGroupEnd()
            }
        }

        /**
         * This is the same shape as lambda-1, with its own key and the document_browse_files
         * string. A change to the masks or argument layout in one lambda needs the same change in
         * the others.
         */
        internal val `lambda-2` = ComposableLambdas.composableLambdaInstance(1122921280, false) { rowScope: RowScope, composer: Composer, i: Int ->
            if ((i and 0x51) != 16 || !composer.getSkipping()) {
                if (ComposerTracing.isTraceInProgress()) {
                    ComposerTracing.traceEventStart(
                        1122921280,
                        i,
                        -1,
                        "me.didit.sdk.features.documentai.ui.ComposableSingletons\$DocumentAiStepViewKt.lambda-2.<anonymous> (DocumentAiStepView.kt:369)"
                    )
                }
                // The string is looked up again on each run through the composer, not stored in
                // the lambda. A change in resources shows up on the next run that does not skip.
                Texts.text(
                    StringResources.stringResource(AppResources.string.document_browse_files, composer, 0),
                    null,
                    0L,
                    0L,
                    null,
                    null,
                    null,
                    0L,
                    null,
                    null,
                    0L,
                    0,
                    false,
                    0,
                    0,
                    null,
                    null,
                    composer,
                    0,
                    0,
                    131070
                )
                if (ComposerTracing.isTraceInProgress()) {
                    ComposerTracing.traceEventEnd()
                }
            } else {
                // This is the skip path for the browse files text. It closes the group without
                // calling Texts.text.
                composer.skipToGroupEnd()
            }
        }
    }
}
