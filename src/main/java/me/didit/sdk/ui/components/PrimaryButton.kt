package me.didit.sdk.ui.components

import O0.V0_2
import O0.k_2
import O0.t0_2

import Q0.g1_2
import Q0.m_2
import Q0.w_2

import androidx.compose.foundation.layout.g_2
import androidx.compose.ui.d_2

import bi.a_2

import n0.w0_2

import u0.h_2

import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

fun PrimaryButton(text: String, onClick: a_2, modifier: d_2?, enabled: Boolean, loading: Boolean, composer: m_2, changed: Int, defaults: Int) {
    val restartComposer: m_2 = composer.i(1208474374)
    var dirty: Int
    // Each argument has three bits in changed: text 0–2, onClick 3–5, modifier 6–8, enabled 9–11,
    // loading 12–14. An omitted argument gets 6 in its slot, e.g. 0x30 for onClick.
    if ((defaults and 1) != 0) {
        dirty = changed or 6
    } else if ((changed and 0xe) == 0) {
        dirty = (if (restartComposer.W(text)) 4 else 2) or changed
    } else {
        dirty = changed
    }
    if ((defaults and 2) != 0) {
        dirty = dirty or 0x30
    } else if ((changed and 0x70) == 0) {
        dirty = dirty or (if (restartComposer.H(onClick)) 32 else 16)
    }
    val modifierDefaulted = defaults and 4
    var currentModifier = modifier
    if (modifierDefaulted != 0) {
        dirty = dirty or 0x180
    } else if ((changed and 0x380) == 0) {
        dirty = dirty or (if (restartComposer.W(modifier)) 256 else 128)
    }
    val enabledDefaulted = defaults and 8
    var currentEnabled = enabled
    if (enabledDefaulted != 0) {
        dirty = dirty or 0xc00
    } else if ((changed and 0x1c00) == 0) {
        dirty = dirty or (if (restartComposer.a(enabled)) 2048 else 1024)
    }
    val loadingDefaulted = defaults and 0x10
    var currentLoading = loading
    if (loadingDefaulted != 0) {
        dirty = dirty or 0x6000
    } else if ((0xe000 and changed) == 0) {
        dirty = dirty or (if (restartComposer.a(loading)) 16384 else 8192)
    }
    // 0xb6db keeps the low two bits of all five slots plus bit 15; 9362 (0x2492) means every slot
    // reads 2, so all five argument checks came back false.
    if ((0xb6db and dirty) == 9362 && restartComposer.j()) {
        restartComposer.M()
    } else {
        if (modifierDefaulted != 0) {
            currentModifier = d_2.a_6
        }
        // Omitted enabled becomes true and omitted loading becomes false, after the check above,
        // so the restart lambda captures the resolved values.
        if (enabledDefaulted != 0) {
            currentEnabled = true
        }
        if (loadingDefaulted != 0) {
            currentLoading = false
        }
        if (w_2.L()) {
            w_2.U(1208474374, dirty, -1, "me.didit.sdk.ui.components.PrimaryButton (PrimaryButton.kt:37)")
        }
        // Clickable only when enabled and not loading; disabled buttons are drawn half transparent
        val clickable = currentEnabled && !currentLoading
        // A button that is loading but enabled keeps alpha 1.0 while not clickable; only enabled
        // decides the 0.5 alpha.
        val buttonModifier = h1.a_2.a(g_2.i(g_2.h(currentModifier, 0.0f, 1, null), DiditDimensions.buttonHeight), if (currentEnabled) 1.0f else 0.5f)
        val manager = ThemeManager
        O0.m_2.a(onClick, buttonModifier, clickable, h_2.d(manager.radiusButton), k_2.a.b(manager.button1, manager.buttonText1, manager.button1, manager.buttonText1, restartComposer, k_2.o shl 12, 0), null, null, null, null, Y0.k_2.b(restartComposer, -1950737674, true, { _: w0_2, innerComposer: m_2, innerChanged: Int ->
            if ((innerChanged and 0x51) == 16 && innerComposer.j()) {
                innerComposer.M()
            } else {
                if (w_2.L()) {
                    w_2.U(-1950737674, innerChanged, -1, "me.didit.sdk.ui.components.PrimaryButton.<anonymous> (PrimaryButton.kt:55)")
                }
                // While loading, the label text is not drawn at all; the spinner takes its place.
                if (currentLoading) {
                    innerComposer.D(-1942273741)
                    t0_2.a(g_2.r(d_2.a_6, b2.h_2.r(24f)), ThemeManager.buttonText1, b2.h_2.r(2.5f), 0L, 0, innerComposer, 390, 24)
                    innerComposer.V()
                } else {
                    innerComposer.D(-1942273535)
                    V0_2.b(text, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, DiditTypography.button, innerComposer, 0, 0, 65534)
                    innerComposer.V()
                }
                if (w_2.L()) {
                    w_2.T()
                }
            }
        }), restartComposer, ((dirty shr 3) and 0xe) or 0x30000000, 480)
        if (w_2.L()) {
            w_2.T()
        }
    }
    val scope = restartComposer.m()
    if (scope != null) {
        scope.a { innerComposer: m_2, _: Int ->
            PrimaryButton(text, onClick, currentModifier, currentEnabled, currentLoading, innerComposer, g1_2.a(changed or 1), defaults)
        }
    }
}
