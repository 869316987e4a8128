/*
 * Implements FlagScope by writing into the builder's flag state. Each call copies the current
 * state, replaces one field and stores it back, so earlier settings are kept.
 */
package app.dsl

import core.Dsl
import properties.Border
import properties.Geometry
import properties.Shadow

class DslFlagScope(
    private val builder: Dsl.Builder,
    private val enabled: Boolean,
) : FlagScope {
    val isEnabled get() = enabled

    init {
        // Applied on construction, before any setter runs.
        builder.setFlagState(builder.flagState().copy(enabled = isEnabled))
    }

    override fun setGeometry(value: Geometry) {
        builder.setFlagState(builder.flagState().copy(geometry = value))
    }

    override fun setBorder(value: Border) {
        builder.setFlagState(builder.flagState().copy(border = value))
    }

    override fun setShadow(value: Shadow) {
        builder.setFlagState(builder.flagState().copy(shadow = value))
    }
}
