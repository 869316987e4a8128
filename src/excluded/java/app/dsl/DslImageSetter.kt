/*
 * Updates the builder's image state one field at a time. Each setter reads the current state,
 * copies it with one changed value and stores it back, so the other fields survive.
 */
package app.dsl

import android.graphics.drawable.Drawable
import core.Dsl
import properties.ImageValue

class DslImageSetter(
    private val builder: Dsl.Builder,
) : ImageSetter {
    override fun setDrawable(drawable: Drawable?) {
        val newState = builder.imageState().copy(drawable = drawable)
        builder.setImageState(newState)
    }

    override fun setImageValue(value: ImageValue) {
        val newState = builder.imageState().copy(imageValue = value)
        builder.setImageState(newState)
    }

    override fun setAlpha(alpha: Float) {
        val newState = builder.imageState().copy(alpha = alpha)
        builder.setImageState(newState)
    }
}
