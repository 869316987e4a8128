package me.didit.sdk.ui.components

import android.content.Context

import coil.ImageLoader
import coil.decode.SvgDecoder

/**
 * Image loader shared by the logo views, created once on first use.
 */
internal object LogoImageLoader {
    @Volatile
    private var instance: ImageLoader? = null

    /**
     * Double-checked locking: the volatile read skips the lock once set, and the read inside the
     * lock stops two first callers from each building a loader.
     */
    fun get(context: Context): ImageLoader {
        val cached = instance
        if (cached != null) return cached
        return synchronized(this) {
            val secondCheck = instance
            if (secondCheck != null) return@synchronized secondCheck

            // White-label logos are often SVG, which Coil decodes only with the SVG decoder.
            val newLoader = ImageLoader.Builder(context.applicationContext)
                .components { add(SvgDecoder.Factory()) }
                .build()
            instance = newLoader
            newLoader
        }
    }
}
