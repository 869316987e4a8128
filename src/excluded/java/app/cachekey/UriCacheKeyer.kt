/*
 * Turns a Uri into a cache key string; key simply delegates to keyFor.
 */
package app.cachekey

import android.net.Uri
import options.ContextHolder
import util.ConfigurationHolder

class UriCacheKeyer : CacheKeyer<Uri> {

    override fun key(data: Uri, options: ContextHolder): String {
        return keyFor(data, options)
    }

    fun keyFor(uri: Uri, options: ContextHolder): String {
        // Resource Uris get the configuration key appended, so each configuration caches
        // separately.
        return if (uri.scheme == "android.resource") {
            "$uri-${ConfigurationHolder.keyOf(options.context.resources.configuration)}"
        } else {
            uri.toString()
        }
    }
}
