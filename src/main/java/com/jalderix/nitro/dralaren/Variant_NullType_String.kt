/*
 * Represents a value that is either a NullType marker or a String, as one of two immutable
 * subclasses. The companion create overloads select the subclass from the argument's static type.
 * Readers branch with isFirst/isSecond, the nullable accessors, the reified isType/asType helpers,
 * or match, which passes the payload to one of two lambdas.
 */
package com.jalderix.nitro.dralaren

import com.facebook.proguard.annotations.DoNotStrip
import com.jalderix.nitro.core.NullType

/**
 * The `Variant_NullType_String` is a Variant representing a value which can be `NullType`, or `String`.
 */
@DoNotStrip
sealed class Variant_NullType_String {
  @DoNotStrip
  data class First(@field:DoNotStrip val value: NullType): Variant_NullType_String()
  
  @DoNotStrip
  data class Second(@field:DoNotStrip val value: String): Variant_NullType_String()
  
  val isFirst: Boolean
    get() = this is First
  
  val isSecond: Boolean
    get() = this is Second
  
  fun asFirstOrNull(): NullType? {
    return (this as? First)?.value
  }
  
  fun asSecondOrNull(): String? {
    return (this as? Second)?.value
  }
  
  inline fun <reified T> isType(): Boolean {
    val value: Any = when (this) {
      is First -> value
      is Second -> value
    }
    // The test runs on the unwrapped payload, not on the wrapper. For example, isType<String>() is
    // true for Second("a") and false for any First.
    return value is T
  }
  
  inline fun <reified T> asType(): T {
    val value: Any = when (this) {
      is First -> value
      is Second -> value
    }
    return value as T
  }
  
  inline fun <R> match(first: (NullType) -> R, second: (String) -> R): R {
    return when (this) {
      is First -> first(this.value)
      is Second -> second(this.value)
    }
  }
  
  companion object {
    @JvmStatic
    @DoNotStrip
    inline fun create(value: NullType): Variant_NullType_String = First(value)
    /**
     * Overload resolution picks this factory for a non-null String argument, while a NullType
     * argument selects the First factory above.
     */
    @JvmStatic
    @DoNotStrip
    inline fun create(value: String): Variant_NullType_String = Second(value)
  }
}
