/*
 * Unwraps the Drawable from a DrawableImage; accepts applies the same type check, and map returns
 * null for any other image.
 */
package app.drawable

import android.graphics.drawable.Drawable
import mapper.ImageMapper
import image.DrawableImage
import image.Image

class DrawableImageMapper : ImageMapper {
    override fun map(image: Image): Drawable? {
        return (image as? DrawableImage)?.drawable
    }

    override fun accepts(image: Image): Boolean {
        return image is DrawableImage
    }
}
