/*
 * Carries setup options as an immutable value in which only webClientId is required and every
 * other field may be null. Native code builds instances through fromCpp. Its parameter list
 * follows the constructor order, and the keep annotations preserve member names through shrinking.
 */
package com.jalderix.nitro.dralaren

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip as NativeKeep
import java.util.Objects

@Keep
@NativeKeep
data class OneTapConfigureParams(
  @Keep
  @NativeKeep
  val webClientId: String,
  @Keep
  @NativeKeep
  val iosClientId: Variant_NullType_String?,
  @Keep
  @NativeKeep
  val offlineAccess: Boolean?,
  @Keep
  @NativeKeep
  val hostedDomain: Variant_NullType_String?,
  @Keep
  @NativeKeep
  val nonce: Variant_NullType_String?,
  @Keep
  @NativeKeep
  val scopes: Variant_NullType_Array_String_?,
  @Keep
  @NativeKeep
  val autoSelectOnSignIn: Boolean?
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is OneTapConfigureParams) return false
    // Compares every field with Objects.deepEquals. Two null fields count as equal, while a null
    // Boolean and false count as different values.
    return Objects.deepEquals(webClientId, other.webClientId) &&
      Objects.deepEquals(iosClientId, other.iosClientId) &&
      Objects.deepEquals(offlineAccess, other.offlineAccess) &&
      Objects.deepEquals(hostedDomain, other.hostedDomain) &&
      Objects.deepEquals(nonce, other.nonce) &&
      Objects.deepEquals(scopes, other.scopes) &&
      Objects.deepEquals(autoSelectOnSignIn, other.autoSelectOnSignIn)
  }

  override fun hashCode(): Int {
    // Any field added to the class belongs both here and in equals. A field that is hashed but
    // left out of equals would let equal objects get different hash codes.
    return arrayOf<Any?>(webClientId, iosClientId, offlineAccess, hostedDomain, nonce, scopes, autoSelectOnSignIn).contentDeepHashCode()
  }

  companion object {
    // Invoked from native code to construct instances.
    @Keep
    @NativeKeep
    @JvmStatic
    @Suppress("KotlinJniMissingFunction", "unused", "RedundantSuppression")
    private fun fromCpp(webClientId: String, iosClientId: Variant_NullType_String?, offlineAccess: Boolean?, hostedDomain: Variant_NullType_String?, nonce: Variant_NullType_String?, scopes: Variant_NullType_Array_String_?, autoSelectOnSignIn: Boolean?): OneTapConfigureParams {
      return OneTapConfigureParams(webClientId, iosClientId, offlineAccess, hostedDomain, nonce, scopes, autoSelectOnSignIn)
    }
  }
}
