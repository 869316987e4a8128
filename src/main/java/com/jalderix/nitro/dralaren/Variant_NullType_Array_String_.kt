/*
 * Holds a value that is either a NullType marker or a string array, wrapped in one of two
 * immutable subclasses. The companion create overloads choose the subclass from the argument's
 * static type. Callers read the value back through isFirst/isSecond, the nullable accessors, the
 * reified isType/asType checks, or match, which runs exactly one of its two lambdas.
 */
package com.jalderix.nitro.dralaren

import com.facebook.proguard.annotations.DoNotStrip
import com.jalderix.nitro.core.NullType

/**
 * The `Variant_NullType_Array_String_` is a Variant representing a value which can be `NullType`, or `Array<String>`.
 */
@DoNotStrip
sealed class Variant_NullType_Array_String_ {
  @DoNotStrip
  data class First(@field:DoNotStrip val value: NullType): Variant_NullType_Array_String_()
  
  @DoNotStrip
  data class Second(@field:DoNotStrip val value: Array<String>): Variant_NullType_Array_String_()
  
  val isFirst: Boolean
    get() = this is First
  
  val isSecond: Boolean
    get() = this is Second
  
  fun asFirstOrNull(): NullType? {
    return (this as? First)?.value
  }
  
  fun asSecondOrNull(): Array<String>? {
    return (this as? Second)?.value
  }
  
  inline fun <reified T> isType(): Boolean {
    val value: Any = when (this) {
      is First -> value
      is Second -> value
    }
    return value is T
  }
  
  inline fun <reified T> asType(): T {
    val value: Any = when (this) {
      is First -> value
      is Second -> value
    }
    // The cast is checked because T is reified, so it throws ClassCastException when the held
    // payload is not a T; call isType first to avoid that.
    return value as T
  }
  
  inline fun <R> match(first: (NullType) -> R, second: (Array<String>) -> R): R {
    return when (this) {
      is First -> first(this.value)
      is Second -> second(this.value)
    }
  }
  
  companion object {
    @JvmStatic
    @DoNotStrip
    inline fun create(value: NullType): Variant_NullType_Array_String_ = First(value)
    @JvmStatic
    @DoNotStrip
    inline fun create(value: Array<String>): Variant_NullType_Array_String_ = Second(value)
  }
}
