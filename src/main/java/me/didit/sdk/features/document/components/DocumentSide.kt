/*
 * Names the two document faces and maps each to its localized upload prompt; reading label
 * requires a composable context.
 */
package me.didit.sdk.features.document.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import me.didit.sdk.R

enum class DocumentSide {
    FRONT, BACK;

    val label: String
        @Composable
        get() = when (this) {
            FRONT -> stringResource(R.string.upload_front_of_document)
            BACK -> stringResource(R.string.upload_back_of_document)
        }
}
