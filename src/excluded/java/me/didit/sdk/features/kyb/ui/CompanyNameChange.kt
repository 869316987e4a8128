/*
 * Passes each new text value, as typed and untrimmed, to setCompanyName together with the held
 * company-name state.
 */
package me.didit.sdk.features.kyb.ui

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

private class CompanyNameChange(private val companyNameState: MutableState<String>) : Lambda<Unit>(1), Function1<String, Unit> {
    override fun invoke(it: String) {
        setCompanyName(companyNameState, it)
    }
}
