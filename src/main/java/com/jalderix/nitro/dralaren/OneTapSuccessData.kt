/*
 * Bundles a user record, a scope array, a required token string and an optional code as one
 * immutable value that native code builds through fromCpp.
 */
package com.jalderix.nitro.dralaren

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip as NativeKeep
import java.util.Objects

@Keep
@NativeKeep
data class OneTapSuccessData(
  @Keep
  @NativeKeep
  val user: OneTapUser,
  @Keep
  @NativeKeep
  val scopes: Array<String>,
  @Keep
  @NativeKeep
  val idToken: String,
  @Keep
  @NativeKeep
  val serverAuthCode: Variant_NullType_String?
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is OneTapSuccessData) return false
    // scopes is an array, so deepEquals compares it element by element. Two instances holding
    // separate arrayOf("email") arrays are equal, whereas the generated data-class equals would
    // compare the array references.
    return Objects.deepEquals(user, other.user) &&
      Objects.deepEquals(scopes, other.scopes) &&
      Objects.deepEquals(idToken, other.idToken) &&
      Objects.deepEquals(serverAuthCode, other.serverAuthCode)
  }

  override fun hashCode(): Int {
    // contentDeepHashCode also hashes scopes by its contents, so the two equal instances above
    // share a hash code.
    return arrayOf<Any?>(user, scopes, idToken, serverAuthCode).contentDeepHashCode()
  }

  companion object {
    // Invoked from native code to construct instances.
    @Keep
    @NativeKeep
    @JvmStatic
    @Suppress("KotlinJniMissingFunction", "unused", "RedundantSuppression")
    private fun fromCpp(user: OneTapUser, scopes: Array<String>, idToken: String, serverAuthCode: Variant_NullType_String?): OneTapSuccessData {
      return OneTapSuccessData(user, scopes, idToken, serverAuthCode)
    }
  }
}
