/*
 * Lists three outcome kinds, and each value number equals the constant's declaration position,
 * from 0 to 2.
 */
package com.jalderix.nitro.dralaren

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip as NativeKeep

@Keep
@NativeKeep
@Suppress("KotlinJniMissingFunction")
enum class OneTapResponseType(@Keep @NativeKeep val value: Int) {
  SUCCESS(0),
  NOSAVEDCREDENTIALFOUND(1),
  CANCELLED(2);

  companion object
}
