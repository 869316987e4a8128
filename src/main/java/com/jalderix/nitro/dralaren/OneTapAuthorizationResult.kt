/*
 * Holds the two optional values of a finished authorization as an immutable value that native code
 * creates through fromCpp. Its equals and hashCode look only at field content.
 */
package com.jalderix.nitro.dralaren

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip as NativeKeep
import java.util.Objects

@Keep
@NativeKeep
data class OneTapAuthorizationResult(
  @Keep
  @NativeKeep
  val accessToken: Variant_NullType_String?,
  @Keep
  @NativeKeep
  val serverAuthCode: Variant_NullType_String?
) {
  /**
   * Compares both fields with Objects.deepEquals, so two null fields count as equal and non-null
   * values compare through their own equals.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is OneTapAuthorizationResult) return false
    return Objects.deepEquals(accessToken, other.accessToken) &&
      Objects.deepEquals(serverAuthCode, other.serverAuthCode)
  }

  override fun hashCode(): Int {
    // Hashes the fields in declaration order. A null field adds 0, which matches the rule in
    // equals that null equals null.
    return arrayOf<Any?>(accessToken, serverAuthCode).contentDeepHashCode()
  }

  companion object {
    // Invoked from native code to construct instances.
    @Keep
    @NativeKeep
    @JvmStatic
    @Suppress("KotlinJniMissingFunction", "unused", "RedundantSuppression")
    private fun fromCpp(accessToken: Variant_NullType_String?, serverAuthCode: Variant_NullType_String?): OneTapAuthorizationResult {
      return OneTapAuthorizationResult(accessToken, serverAuthCode)
    }
  }
}
