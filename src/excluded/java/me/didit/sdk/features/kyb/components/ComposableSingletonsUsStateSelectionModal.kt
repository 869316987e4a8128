/*
 * Holds one two-parameter lambda with key -1501969086. It passes c0_2.b a value from
 * L0.d_2.a(b_2.a.a()), the common_cancel string resource, a value g_2.r builds from
 * androidx.compose.ui.d_2.a_6 and h_2.r(17f), ThemeManager.surface1, the composer, 384 and 0.
 */
package me.didit.sdk.features.kyb.components

import J0.b_2
import J1.f_2
import O0.c0_2
import Q0.m_2
import Q0.w_2
import Y0.k_2
import androidx.compose.foundation.layout.g_2
import b2.h_2
import me.didit.sdk.R
import me.didit.sdk.ui.theme.ThemeManager

// Shared composable lambda; it skips its body when the composer reports nothing changed.
object `ComposableSingletons$UsStateSelectionModalKt` {

    internal val lambda_1: Function2<*, *, *> =
        k_2.c(-1501969086, false) { composer: m_2, changed: Int ->
            if ((changed and 11) == 2 && composer.j()) {
                // Same test as the two-parameter company form lambdas: changed and 11 must equal 2
                // and composer.j() must return true.
                composer.M()
            } else {
                if (w_2.L()) {
                    w_2.U(-1501969086, changed, -1, "me.didit.sdk.features.kyb.components.ComposableSingletons\$UsStateSelectionModalKt.lambda-1.<anonymous> (UsStateSelectionModal.kt:287)")
                }
                c0_2.b(
                    L0.d_2.a(b_2.a.a()),
                    f_2.b(R.string.common_cancel, composer, 0),
                    g_2.r(androidx.compose.ui.d_2.a_6, h_2.r(17f)),
                    ThemeManager.surface1,
                    composer,
                    384,
                    0
                )
                if (w_2.L()) {
                    w_2.T()
                }
            }
        }
}
