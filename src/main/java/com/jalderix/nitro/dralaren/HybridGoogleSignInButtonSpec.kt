package com.jalderix.nitro.dralaren

import android.view.View

/**
 * The GoogleSignInButton hybrid view as React Native and the native side see it: the manager mounts
 * [view], and HybridGoogleSignInButtonStateUpdater writes new props into it between [beforeUpdate]
 * and [afterUpdate].
 */
abstract class HybridGoogleSignInButtonSpec {
  /** The Android view that React Native mounts. */
  abstract val view: View

  /** Called before new props are written. */
  open fun beforeUpdate() {}

  /** Called after new props are written. */
  open fun afterUpdate() {}

  /** Called when React Native drops the view. */
  open fun onDropView() {}
}
