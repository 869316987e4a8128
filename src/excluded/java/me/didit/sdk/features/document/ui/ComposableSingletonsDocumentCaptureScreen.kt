/*
 * Provides two composable lambdas for the document capture screen. Each is built once through
 * composableLambdaInstance, so every composition gets the same instance. Both follow the same
 * steps: skip when the composer allows it, open a trace section if tracing is running, make one
 * c0_2 call, and close the trace section.
 */
@file:OptIn(ComposeCompilerApi::class)

package me.didit.sdk.features.document.ui

import J0.a_2
import J1.c_2
import J1.f_2
import O0.c0_2
import androidx.compose.foundation.layout.g_2
import androidx.compose.runtime.ComposeCompilerApi
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.d_2
import b2.h_2
import k1.q0_2
import me.didit.sdk.R as AppResources

/**
 * Composable lambdas shared by the document capture screen.
 */
internal object `ComposableSingletons$DocumentCaptureScreenKt` {

    /**
     * Icon labelled with the "go back" text.
     */
    internal val lambda_1: (Composer, Int) -> Any? = composableLambdaInstance(-1743650092, false) { composer: Composer, changed: Int ->
        if ((changed and 0xB) == 2 && composer.skipping) {
            // When the masked change bits equal 2 and the composer reports skipping, the body is
            // not run and the group's earlier output is kept.
            composer.skipToGroupEnd()
            return@composableLambdaInstance
        }
        if (isTraceInProgress()) {
            // This runs only while a trace is recording, so the long label string costs nothing
            // otherwise. The key passed here matches the composableLambdaInstance key.
            traceEventStart(-1743650092, changed, -1, "me.didit.sdk.features.document.ui.ComposableSingletons\$DocumentCaptureScreenKt.lambda-1.<anonymous> (DocumentCaptureScreen.kt:741)")
        }
        // The label comes from f_2.b, using the string resource and the current composer, and is
        // passed as the second argument to c0_2.b.
        c0_2.b(K0.a_2.a(a_2.a), f_2.b(AppResources.string.common_go_back, composer, 0), null, q0_2.b.f(), composer, 3072, 4)
        if (isTraceInProgress()) {
            // Closing runs under the same check as opening, so each trace section that is started
            // is also ended.
            traceEventEnd()
        }
    }

    /**
     * 23 dp camera switch icon.
     */
    internal val lambda_2: (Composer, Int) -> Any? = composableLambdaInstance(-177757643, false) { composer: Composer, changed: Int ->
        if ((changed and 0xB) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
            return@composableLambdaInstance
        }
        if (isTraceInProgress()) {
            traceEventStart(-177757643, changed, -1, "me.didit.sdk.features.document.ui.ComposableSingletons\$DocumentCaptureScreenKt.lambda-2.<anonymous> (DocumentCaptureScreen.kt:888)")
        }
        val icon = c_2.c(AppResources.drawable.ic_camera_switch, composer, 0)
        val tint = q0_2.b.f()
        // The value 23 goes through h_2.r and is then combined with d_2.a_6; the result is passed
        // as the third argument below.
        val iconModifier = g_2.r(d_2.a_6, h_2.r(23))
        // Unlike lambda_1, no text is given here: the second argument is null.
        c0_2.a(icon, null, iconModifier, tint, composer, 3512, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
