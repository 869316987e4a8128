/*
 * Pairs an outcome kind with optional payload data as an immutable value that native code builds.
 * type and data are stored as given, and no check relates one to the other.
 */
package com.jalderix.nitro.dralaren

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip as NativeKeep
import java.util.Objects

@Keep
@NativeKeep
data class OneTapResponse(
  @Keep
  @NativeKeep
  val type: OneTapResponseType,
  @Keep
  @NativeKeep
  val data: Variant_NullType_OneTapSuccessData?
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is OneTapResponse) return false
    // type is an enum constant, so deepEquals reduces to identity, while data goes through its own
    // equals.
    return Objects.deepEquals(type, other.type) &&
      Objects.deepEquals(data, other.data)
  }

  override fun hashCode(): Int {
    return arrayOf<Any?>(type, data).contentDeepHashCode()
  }

  companion object {
    // Invoked from native code to construct instances.
    @Keep
    @NativeKeep
    @JvmStatic
    @Suppress("KotlinJniMissingFunction", "unused", "RedundantSuppression")
    private fun fromCpp(type: OneTapResponseType, data: Variant_NullType_OneTapSuccessData?): OneTapResponse {
      return OneTapResponse(type, data)
    }
  }
}
