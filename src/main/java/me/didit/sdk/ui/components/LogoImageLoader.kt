package me.didit.sdk.ui.components

import android.content.Context

import f4.b_2
import f4.e_2

import h4.s_2

/**
 * Image loader shared by the logo views, created once on first use.
 */
internal object LogoImageLoader {
    @Volatile
    private var instance: e_2? = null

    /**
     * Double-checked locking: the volatile read skips the lock once set, and the read inside the
     * lock stops two first callers from each building a loader.
     */
    fun get(context: Context): e_2 {
        val cached = instance
        if (cached != null) return cached
        return synchronized(this) {
            val secondCheck = instance
            if (secondCheck != null) return@synchronized secondCheck

            val newLoader = e_2.a_2(context.applicationContext)
                .c(
                    b_2.a_2()
                        .apply { a(s_2.b_2()) }
                        .e()
                )
                .b()
            instance = newLoader
            newLoader
        }
    }
}
