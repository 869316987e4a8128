/*
 * Wraps either a NullType marker or a OneTapSuccessData in one of two immutable subclasses, so
 * that one field can carry "nothing" or a success payload. Values are built through the companion
 * create overloads, which choose the subclass by the argument's static type. They are consumed by
 * testing isFirst/isSecond, by the nullable accessors, or by match, which hands the unwrapped
 * payload to exactly one lambda.
 */
package com.jalderix.nitro.dralaren

import com.facebook.proguard.annotations.DoNotStrip
import com.jalderix.nitro.core.NullType

/**
 * The `Variant_NullType_OneTapSuccessData` is a Variant representing a value which can be `NullType`, or `OneTapSuccessData`.
 */
@DoNotStrip
sealed class Variant_NullType_OneTapSuccessData {
  @DoNotStrip
  data class First(@field:DoNotStrip val value: NullType): Variant_NullType_OneTapSuccessData()
  
  @DoNotStrip
  data class Second(@field:DoNotStrip val value: OneTapSuccessData): Variant_NullType_OneTapSuccessData()
  
  val isFirst: Boolean
    get() = this is First
  
  val isSecond: Boolean
    get() = this is Second
  
  fun asFirstOrNull(): NullType? {
    // Both payload types are non-null, so a null result here means only that the value is the
    // Second case; asSecondOrNull mirrors this.
    return (this as? First)?.value
  }
  
  fun asSecondOrNull(): OneTapSuccessData? {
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
    return value as T
  }
  
  /**
   * The when is exhaustive over the sealed subclasses, so adding a third case stops this from
   * compiling instead of letting it fall through silently.
   */
  inline fun <R> match(first: (NullType) -> R, second: (OneTapSuccessData) -> R): R {
    return when (this) {
      is First -> first(this.value)
      is Second -> second(this.value)
    }
  }
  
  companion object {
    @JvmStatic
    @DoNotStrip
    inline fun create(value: NullType): Variant_NullType_OneTapSuccessData = First(value)
    @JvmStatic
    @DoNotStrip
    inline fun create(value: OneTapSuccessData): Variant_NullType_OneTapSuccessData = Second(value)
  }
}
