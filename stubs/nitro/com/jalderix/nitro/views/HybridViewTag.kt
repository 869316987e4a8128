// Stand-in for the Nitro modules runtime (React Native), which is not in this tree: the view-tag key
// under which a view manager keeps a native view's hybrid view (View.setTag(key, value)).
package com.jalderix.nitro.views

/** The view-tag key of the hybrid view. */
object HybridViewTag {
    /**
     * View.setTag needs a key shaped like an app resource id (package byte 2 or higher). 0x7e is a
     * package byte that aapt never gives to this app's resources, so the key meets no other tag.
     */
    const val id: Int = 0x7e000001
}
