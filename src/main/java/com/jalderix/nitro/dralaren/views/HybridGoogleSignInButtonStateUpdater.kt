/*
 * Declares a JVM-static native function that the manager calls to apply state-wrapper props to a
 * button spec.
 */
package com.jalderix.nitro.dralaren.views

import com.facebook.react.uimanager.StateWrapper
import com.jalderix.nitro.dralaren.HybridGoogleSignInButtonSpec

class HybridGoogleSignInButtonStateUpdater {
  companion object {
    @JvmStatic
    external fun updateViewProps(view: HybridGoogleSignInButtonSpec, state: StateWrapper)
  }
}
