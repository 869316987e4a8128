/*
 * Function object that returns a DocumentAiField's name as a CharSequence.
 */
package me.didit.sdk.features.documentai.ui

import me.didit.sdk.models.session.DocumentAiField

private object FieldNameSelector : (DocumentAiField) -> CharSequence {
    override fun invoke(field: DocumentAiField) = field.name
}
