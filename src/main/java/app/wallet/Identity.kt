/*
 * Holds a name and avatar, either of which may be null.
 */
package app.wallet

data class Identity(
    val name: String?,
    val avatar: String?
)
