/*
 * Hands the same builder to a fresh setter object for each scope call and runs the block on it.
 * Width is passed straight through to the builder.
 */
package app.dsl

import core.Dsl

class DslScopeBuilder(
    private val builder: Dsl.Builder,
) : ScopeBuilder {
    override fun drawableScope(block: ImageSetter.() -> Unit) {
        DslImageSetter(builder).block()
    }

    override fun setWidth(width: Float) {
        builder.setWidth(width)
    }

    override fun valueScope(block: ValueSetter.() -> Unit) {
        DslValueSetter(builder).block()
    }

    override fun nestedScope(
        enabled: Boolean,
        block: FlagScope.() -> Unit,
    ) {
        DslFlagScope(builder, enabled).block()
    }
}
