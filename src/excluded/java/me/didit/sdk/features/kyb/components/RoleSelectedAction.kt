/*
 * A no-argument action that stores its fixed role in the role state and removes only the "role"
 * entry from the field error map.
 */
package me.didit.sdk.features.kyb.components

import androidx.compose.runtime.MutableState

private class RoleSelectedAction(
    private val role: String,
    private val roleDelegate: MutableState<String>,
    private val fieldErrorsDelegate: MutableState<Map<String, String>>,
) : () -> Unit {
    override fun invoke() {
        roleDelegate.value = role
        fieldErrorsDelegate.value = fieldErrorsDelegate.value.minus("role")
    }
}
