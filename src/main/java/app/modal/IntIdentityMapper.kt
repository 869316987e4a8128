/*
 * Returns each Int unchanged; ContentFadeTransition passes it to A.
 */
package app.modal

internal val IntIdentityMapper: (Int) -> Int = { it }
