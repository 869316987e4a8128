/*
 * Describes a user as an immutable value in which id is required and the five profile fields may
 * be null. Native code creates instances through fromCpp, whose parameters follow the constructor
 * order.
 */
package com.jalderix.nitro.dralaren

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip as NativeKeep
import java.util.Objects

@Keep
@NativeKeep
data class OneTapUser(
  @Keep
  @NativeKeep
  val id: String,
  @Keep
  @NativeKeep
  val email: Variant_NullType_String?,
  @Keep
  @NativeKeep
  val name: Variant_NullType_String?,
  @Keep
  @NativeKeep
  val givenName: Variant_NullType_String?,
  @Keep
  @NativeKeep
  val familyName: Variant_NullType_String?,
  @Keep
  @NativeKeep
  val photo: Variant_NullType_String?
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is OneTapUser) return false
    // Two users are equal only when all six fields match. An email that is null on one side and
    // set on the other makes them unequal.
    return Objects.deepEquals(id, other.id) &&
      Objects.deepEquals(email, other.email) &&
      Objects.deepEquals(name, other.name) &&
      Objects.deepEquals(givenName, other.givenName) &&
      Objects.deepEquals(familyName, other.familyName) &&
      Objects.deepEquals(photo, other.photo)
  }

  override fun hashCode(): Int {
    // Hashes the same six fields as equals, in declaration order, so equal users always get equal
    // hash codes.
    return arrayOf<Any?>(id, email, name, givenName, familyName, photo).contentDeepHashCode()
  }

  companion object {
    // Invoked from native code to construct instances.
    @Keep
    @NativeKeep
    @JvmStatic
    @Suppress("KotlinJniMissingFunction", "unused", "RedundantSuppression")
    private fun fromCpp(id: String, email: Variant_NullType_String?, name: Variant_NullType_String?, givenName: Variant_NullType_String?, familyName: Variant_NullType_String?, photo: Variant_NullType_String?): OneTapUser {
      return OneTapUser(id, email, name, givenName, familyName, photo)
    }
  }
}
