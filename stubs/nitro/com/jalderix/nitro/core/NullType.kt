// Stand-in for the Nitro modules runtime (React Native), which is not in this tree: the `null` that
// Nitro's variant types carry as their NullType alternative.
package com.jalderix.nitro.core

/** JavaScript's null as a value of a variant. */
object NullType
