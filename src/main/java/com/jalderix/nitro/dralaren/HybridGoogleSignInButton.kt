package com.jalderix.nitro.dralaren

import com.facebook.react.uimanager.ThemedReactContext
import com.google.android.gms.common.SignInButton

/**
 * Shows Google's sign-in button (play-services-base) in a React Native screen.
 */
class HybridGoogleSignInButton(context: ThemedReactContext) : HybridGoogleSignInButtonSpec() {
  override val view: SignInButton = SignInButton(context)
}
