package me.didit.sdk.ui.components

import O0.V0_2

import Q0.g1_2
import Q0.h_2
import Q0.m2_2
import Q0.m_2
import Q0.w_2

import androidx.compose.foundation.layout.f_2
import androidx.compose.foundation.layout.g_2
import androidx.compose.ui.c_2
import androidx.compose.ui.d_2

import d1.e_2

import me.didit.sdk.AppResources
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

import n0.t0_2
import n0.x0_2

fun PoweredByView(modifier: d_2?, composer: m_2, changed: Int, defaults: Int) {
    val restartComposer: m_2 = composer.i(683900651)
    val modifierDefaulted = defaults and 1
    var dirty: Int
    var currentModifier = modifier
    // The modifier owns bits 0–2 of changed; when bit 0 of defaults marks it omitted, the slot is
    // set to 6 and W is never called.
    if (modifierDefaulted != 0) {
        dirty = changed or 6
    } else if ((changed and 0xe) == 0) {
        dirty = changed or (if (restartComposer.W(modifier)) 4 else 2)
    } else {
        dirty = changed
    }
    // 0xb keeps bits 0, 1 and 3 of dirty; the result is 2 only when the slot reads 2 (W returned
    // false, or the caller passed 2) and bit 3 is clear.
    if ((dirty and 0xb) == 2 && restartComposer.j()) {
        restartComposer.M()
    } else {
        if (modifierDefaulted != 0) {
            currentModifier = d_2.a_6
        }
        if (w_2.L()) {
            w_2.U(683900651, dirty, -1, "me.didit.sdk.ui.components.PoweredByView (PoweredByView.kt:25)")
        }
        val filledModifier = g_2.h(currentModifier, 0.0f, 1, null)
        val dimensions = DiditDimensions
        val paddedModifier = f_2.p(filledModifier, 0.0f, dimensions.spacingSM, 1, null)
        val arrangement = n0.f_2.a
        val spacing = dimensions.spacingSM
        val alignment = e_2.a
        val measurePolicy = t0_2.b(arrangement.q(spacing, alignment.g()), alignment.i(), restartComposer, 54)
        val compositeKeyHash = h_2.a(restartComposer, 0)
        val localMap = restartComposer.u()
        val materializedModifier = c_2.e(restartComposer, paddedModifier)
        val nodeFactory = D1.g_2.p
        val constructor = nodeFactory.a()
        if (restartComposer.k() == null) {
            h_2.d()
        }
        // Emit the row node, then apply its measure policy, locals and modifier
        restartComposer.K()
        if (restartComposer.g()) {
            restartComposer.Q(constructor)
        } else {
            restartComposer.v()
        }
        val updater = m2_2.a(restartComposer)
        m2_2.b(updater, measurePolicy, nodeFactory.c())
        m2_2.b(updater, localMap, nodeFactory.e())
        val setCompositeKeyHash = nodeFactory.b()
        // The hash is rewritten when updater.g() is true or the stored value differs, so an
        // unchanged node keeps its hash.
        if (updater.g() || updater.E() != compositeKeyHash) {
            updater.w(compositeKeyHash)
            updater.p(compositeKeyHash, setCompositeKeyHash)
        }
        m2_2.b(updater, materializedModifier, nodeFactory.d())
        val rowScope = x0_2.a
        val poweredByText = J1.f_2.b(AppResources.string.common_powered_by, restartComposer, 0)
        val caption = DiditTypography.caption
        V0_2.b(poweredByText, null, ThemeManager.secondary, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, caption, restartComposer, 0, 0, 65530)
        // The logo is emitted after the caption text, so it follows the text within the row.
        AppLogoSmall(null, restartComposer, 0, 1)
        restartComposer.y()
        if (w_2.L()) {
            w_2.T()
        }
    }
    // Restart scope: recomposes with the same arguments
    val scope = restartComposer.m()
    if (scope != null) {
        scope.a { innerComposer: m_2, _: Int ->
            PoweredByView(currentModifier, innerComposer, g1_2.a(changed or 1), defaults)
        }
    }
}
