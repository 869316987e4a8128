package me.didit.sdk.ui.components

import B1.f_2

import Q0.g1_2
import Q0.m_2
import Q0.w_2

import Y0.k_2

import androidx.compose.foundation.a_2
import androidx.compose.foundation.layout.g_2
import androidx.compose.ui.d_2

import g4.b_2
import g4.o_2
import g4.q_2

import me.didit.sdk.core.utils.CountryUtils
import me.didit.sdk.ui.theme.DiditColors

import n0.l_2

import u0.h_2

private fun FlagPlaceholder(size: Float, modifier: d_2?, composer: m_2, changed: Int, defaults: Int) {
    val restartComposer: m_2 = composer.i(-1144298831)
    var dirty: Int
    if ((defaults and 1) != 0) {
        dirty = changed or 6
    } else if ((changed and 0xe) == 0) {
        // Size owns bits 0–2 of changed and modifier owns bits 3–5; an omitted modifier gets 6 in
        // its slot, which is 0x30.
        dirty = (if (restartComposer.b(size)) 4 else 2) or changed
    } else {
        dirty = changed
    }
    val modifierDefaulted = defaults and 2
    var currentModifier = modifier
    if (modifierDefaulted != 0) {
        dirty = dirty or 0x30
    } else if ((changed and 0x70) == 0) {
        dirty = dirty or (if (restartComposer.W(modifier)) 32 else 16)
    }
    // 0x5b keeps bits 0, 1, 3, 4 and 6; 18 means both slots read 2, so size and modifier both
    // compared unchanged.
    if ((dirty and 0x5b) == 18 && restartComposer.j()) {
        restartComposer.M()
    } else {
        if (modifierDefaulted != 0) {
            currentModifier = d_2.a_6
        }
        if (w_2.L()) {
            w_2.U(-1144298831, dirty, -1, "me.didit.sdk.ui.components.FlagPlaceholder (RemoteFlagView.kt:59)")
        }
        // Uses the same clip shape h_2.g() as the image in RemoteFlagView, so the gray200 fill has
        // the flag's outline.
        l_2.b(a_2.d(h1.h_2.a(g_2.r(currentModifier, size), h_2.g()), DiditColors.gray200, null, 2, null), restartComposer, 0)
        if (w_2.L()) {
            w_2.T()
        }
    }
    val scope = restartComposer.m()
    if (scope != null) {
        scope.a { innerComposer: m_2, _: Int ->
            FlagPlaceholder(size, currentModifier, innerComposer, g1_2.a(changed or 1), defaults)
        }
    }
}

fun RemoteFlagView(countryCode: String, size: Float, modifier: d_2?, composer: m_2, changed: Int, defaults: Int) {
    val restartComposer: m_2 = composer.i(547764058)
    var dirty: Int
    if ((defaults and 1) != 0) {
        dirty = changed or 6
    } else if ((changed and 0xe) == 0) {
        dirty = (if (restartComposer.W(countryCode)) 4 else 2) or changed
    } else {
        dirty = changed
    }
    val sizeDefaulted = defaults and 2
    var currentSize = size
    if (sizeDefaulted != 0) {
        dirty = dirty or 0x30
    } else if ((changed and 0x70) == 0) {
        dirty = dirty or (if (restartComposer.b(size)) 32 else 16)
    }
    val modifierDefaulted = defaults and 4
    var currentModifier = modifier
    if (modifierDefaulted != 0) {
        dirty = dirty or 0x180
    } else if ((changed and 0x380) == 0) {
        dirty = dirty or (if (restartComposer.W(modifier)) 256 else 128)
    }
    // Slots are countryCode bits 0–2, size 3–5 and modifier 6–8; 0x2db keeps the low two bits of
    // each plus bit 9, and 146 (0x92) means all three read 2.
    if ((dirty and 0x2db) == 146 && restartComposer.j()) {
        restartComposer.M()
    } else {
        if (sizeDefaulted != 0) {
            // An omitted size becomes b2.h_2.r(24f); it sizes both the image box and the
            // placeholder, so they always match.
            currentSize = b2.h_2.r(24f)
        }
        if (modifierDefaulted != 0) {
            currentModifier = d_2.a_6
        }
        if (w_2.L()) {
            w_2.U(547764058, dirty, -1, "me.didit.sdk.ui.components.RemoteFlagView (RemoteFlagView.kt:32)")
        }
        val flagUrl = CountryUtils.getFlagUrl(countryCode)
        val contentDescription = "Flag of $countryCode"
        val clippedModifier = h1.h_2.a(g_2.r(currentModifier, currentSize), h_2.g())
        val contentScale = f_2.a.a()
        // The placeholder is shown both while loading and on error
        o_2.a(flagUrl, contentDescription, clippedModifier, null, k_2.b(restartComposer, -699524173, true, { _: q_2, _: b_2.c_2.c_3, innerComposer: m_2, innerChanged: Int ->
            if ((innerChanged and 0x281) == 128 && innerComposer.j()) {
                innerComposer.M()
            } else {
                if (w_2.L()) {
                    w_2.U(-699524173, innerChanged, -1, "me.didit.sdk.ui.components.RemoteFlagView.<anonymous> (RemoteFlagView.kt:43)")
                }
                // changed 0 leaves the size slot empty so it is compared again, and defaults 2
                // lets the placeholder supply its own modifier.
                FlagPlaceholder(currentSize, null, innerComposer, 0, 2)
                if (w_2.L()) {
                    w_2.T()
                }
            }
        }), null, k_2.b(restartComposer, -639147843, true, { _: q_2, _: b_2.c_2.b_3, innerComposer: m_2, innerChanged: Int ->
            if ((innerChanged and 0x281) == 128 && innerComposer.j()) {
                innerComposer.M()
            } else {
                if (w_2.L()) {
                    w_2.U(-639147843, innerChanged, -1, "me.didit.sdk.ui.components.RemoteFlagView.<anonymous> (RemoteFlagView.kt:46)")
                }
                FlagPlaceholder(currentSize, null, innerComposer, 0, 2)
                if (w_2.L()) {
                    w_2.T()
                }
            }
        }), null, null, null, null, contentScale, 0.0f, null, 0, false, null, restartComposer, 1597440, 48, 128936)
        if (w_2.L()) {
            w_2.T()
        }
    }
    val scope = restartComposer.m()
    if (scope != null) {
        scope.a { innerComposer: m_2, _: Int ->
            RemoteFlagView(countryCode, currentSize, currentModifier, innerComposer, g1_2.a(changed or 1), defaults)
        }
    }
}
