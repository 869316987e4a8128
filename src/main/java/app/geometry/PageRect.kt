/*
 * Groups an index, a RectF and a page number as read-only properties.
 */
package app.geometry

import android.graphics.RectF

class PageRect(
    val index: Int,
    val rectangle: RectF,
    val page: Int,
)
