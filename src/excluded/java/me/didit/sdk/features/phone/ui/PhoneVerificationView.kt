/*
 * Defines four lambda values for the phone verification screen, each built through k_2.c with its
 * own fixed integer key: an OK label, an error title, a number placeholder and an edit icon. Every
 * body has the same shape. A guard on the changed flags and composer.j() comes first. A w_2.U call
 * and a matching w_2.T call are each guarded by w_2.L(), with the drawing calls between them.
 * composer.M() runs when the guard fails. All visible texts except the icon description come from
 * string resources rather than literals.
 */
package me.didit.sdk.features.phone.ui

import J0.b_2
import J1.f_2
import L0.g_2
import O0.V0_2
import O0.c0_2
import Q0.m_2
import Q0.w_2
import Y0.k_2
import b2.h_2
import k1.q0_2
import me.didit.sdk.R
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager
import n0.w0_2

// Text button label "OK"
internal val lambda_1 =
    k_2.c(
        1579249030,
        false
    ) { scope: w0_2, composer: m_2, changed: Int ->
        if ((changed and 0x51) != 0x10 || !composer.j()) {
            if (w_2.L()) {
                w_2.U(
                    1579249030,
                    changed,
                    -1,
                    "me.didit.sdk.features.phone.ui.ComposableSingletons\$PhoneVerificationViewKt.lambda-1.<anonymous> (PhoneVerificationView.kt:142)"
                )
            }
            // The label is read from R.string.verification_ok, so it follows the string resources
            // instead of a hard-coded word.
            val string = f_2.b(
                R.string.verification_ok,
                composer,
                0,
            )
            // Apart from the text and the composer, every argument is null, zero or false, and the
            // last one is 131070; lambda_2 passes the same set.
            V0_2.b(
                string, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false,
                0, 0, null, null, composer, 0, 0, 131070
            )
            if (w_2.L()) {
                w_2.T()
            }
        } else {
            // Only this lambda takes a w0_2 scope as its first parameter and tests changed against
            // 0x51 and 0x10; the other three use 0xB and 2.
            composer.M()
        }
    }

// Verification error title text
internal val lambda_2 =
    k_2.c(
        -680525120,
        false
    ) { composer: m_2, changed: Int ->
        if ((changed and 0xB) != 2 || !composer.j()) {
            if (w_2.L()) {
                w_2.U(
                    -680525120,
                    changed,
                    -1,
                    "me.didit.sdk.features.phone.ui.ComposableSingletons\$PhoneVerificationViewKt.lambda-2.<anonymous> (PhoneVerificationView.kt:135)"
                )
            }
            val title = f_2.b(
                R.string.verification_error_title,
                composer,
                0,
            )
            V0_2.b(
                title, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0,
                false, 0, 0, null, null, composer, 0, 0, 131070
            )
            if (w_2.L()) {
                w_2.T()
            }
        } else {
            composer.M()
        }
    }

// Phone number placeholder, drawn at half opacity in the body style
internal val lambda_3 =
    k_2.c(
        712008428,
        false
    ) { composer: m_2, changed: Int ->
        if ((changed and 0xB) != 2 || !composer.j()) {
            if (w_2.L()) {
                w_2.U(
                    712008428,
                    changed,
                    -1,
                    "me.didit.sdk.features.phone.ui.ComposableSingletons\$PhoneVerificationViewKt.lambda-3.<anonymous> (PhoneVerificationView.kt:256)"
                )
            }
            val placeholder = f_2.b(
                R.string.phone_placeholder,
                composer,
                0,
            )
            val body = DiditTypography.body
            // Unlike the calls in lambda_1 and lambda_2, this one fills the third slot with a
            // q0_2.l colour and the seventeenth with DiditTypography.body, and it ends with 65530
            // instead of 131070.
            V0_2.b(
                placeholder,
                null,
                q0_2.l(ThemeManager.pillText, 0.5F, 0.0F, 0.0F, 0.0F, 14, null),
                0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                body,
                composer, 0, 0, 65530
            )
            if (w_2.L()) {
                w_2.T()
            }
        } else {
            composer.M()
        }
    }

// "Edit phone" icon, 20dp, tinted with the pill text color
internal val lambda_4 =
    k_2.c(
        -1759372775,
        false
    ) { composer: m_2, changed: Int ->
        if ((changed and 0xB) != 2 || !composer.j()) {
            if (w_2.L()) {
                w_2.U(
                    -1759372775,
                    changed,
                    -1,
                    "me.didit.sdk.features.phone.ui.ComposableSingletons\$PhoneVerificationViewKt.lambda-4.<anonymous> (PhoneVerificationView.kt:345)"
                )
            }
            // g_2 here is the imported L0.g_2, so the size modifier below has to name
            // androidx.compose.foundation.layout.g_2 in full.
            val icon = g_2.a(b_2.a.a())
            val tint = ThemeManager.pillText
            // The content description "Edit phone" is passed as a literal, unlike the texts in the
            // lambdas above, which come from resources.
            c0_2.b(
                icon,
                "Edit phone",
                androidx.compose.foundation.layout.g_2.r(
                    androidx.compose.ui.d_2.a_6,
                    h_2.r(20),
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
