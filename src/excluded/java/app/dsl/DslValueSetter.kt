/*
 * Stores a TextValue as the first copy parameter of the builder's value state.
 */
package app.dsl

import core.Dsl
import properties.TextValue

class DslValueSetter(
    private val builder: Dsl.Builder,
) : ValueSetter {
    override fun setValue(value: TextValue) {
        val newState = builder.valueState().copy(value)
        builder.setValueState(newState)
    }
}
