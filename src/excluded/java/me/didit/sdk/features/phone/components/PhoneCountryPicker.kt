/*
 * Defines a single lambda value, built through k_2.c with a fixed integer key, that draws the
 * picker's "Clear" icon. Its body runs unless changed masked with 0xB equals 2 and composer.j()
 * returns true; in that case it calls composer.M() instead.
 */
package me.didit.sdk.features.phone.components

import J0.b_2
import O0.c0_2
import Q0.m_2
import Q0.w_2
import Y0.k_2
import androidx.compose.foundation.layout.g_2
import b2.h_2
import me.didit.sdk.ui.theme.ThemeManager

// "Clear" icon, 17dp, tinted with the surface color
internal val lambda_1 =
    k_2.c(
        -1912113529,
        false
    ) { composer: m_2, changed: Int ->
        if ((changed and 0xB) != 2 || !composer.j()) {
            // w_2.U here and w_2.T below are each called only when w_2.L() returns true.
            if (w_2.L()) {
                w_2.U(
                    -1912113529,
                    changed,
                    -1,
                    "me.didit.sdk.features.phone.components.ComposableSingletons\$PhoneCountryPickerKt.lambda-1.<anonymous> (PhoneCountryPicker.kt:186)"
                )
            }
            val icon = L0.d_2.a(b_2.a.a())
            val tint = ThemeManager.surface1
            c0_2.b(
                icon,
                "Clear",
                g_2.r(
                    androidx.compose.ui.d_2.a_6,
                    h_2.r(17),
                ),
                tint,
                composer,
                432,
                0,
            )
            if (w_2.L()) {
                w_2.T()
            }
        } else {
            composer.M()
        }
    }
