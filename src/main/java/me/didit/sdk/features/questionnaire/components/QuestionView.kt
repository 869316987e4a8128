/*
 * Renders one questionnaire question as a label, an input and an optional error line, all tied to
 * the answer store held by the coordinator. QuestionView reads the stored answer for the
 * question's uuid and casts it to the answer variant that the question type expects. A missing
 * answer, or one of another variant, falls back to that branch's blank default. Each input reports
 * edits through coordinator.updateAnswer, which receives a complete new answer for the uuid. The
 * updated answers flow back through collectAsState and recompose the view, while shouldShowLabel
 * decides whether the uppercase title sits above the input.
 */
package me.didit.sdk.features.questionnaire.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material3.Text
import me.didit.sdk.features.questionnaire.QuestionnaireCoordinator
import me.didit.sdk.features.questionnaire.components.inputs.QuestionnaireAddressInput
import me.didit.sdk.features.questionnaire.components.inputs.QuestionnaireConsent
import me.didit.sdk.features.questionnaire.components.inputs.QuestionnaireCountrySelect
import me.didit.sdk.features.questionnaire.components.inputs.QuestionnaireDatePicker
import me.didit.sdk.features.questionnaire.components.inputs.QuestionnaireDropdown
import me.didit.sdk.features.questionnaire.components.inputs.QuestionnaireFileUpload
import me.didit.sdk.features.questionnaire.components.inputs.QuestionnaireHeading
import me.didit.sdk.features.questionnaire.components.inputs.QuestionnaireMultipleChoice
import me.didit.sdk.features.questionnaire.components.inputs.QuestionnaireNumberInput
import me.didit.sdk.features.questionnaire.components.inputs.QuestionnairePhoneInput
import me.didit.sdk.features.questionnaire.components.inputs.QuestionnaireSeparator
import me.didit.sdk.features.questionnaire.components.inputs.QuestionnaireSingleChoice
import me.didit.sdk.features.questionnaire.components.inputs.QuestionnaireTextArea
import me.didit.sdk.features.questionnaire.components.inputs.QuestionnaireTextField
import me.didit.sdk.features.questionnaire.components.inputs.QuestionnaireTimePicker
import me.didit.sdk.models.session.AddressData
import me.didit.sdk.models.session.PhoneNumberData
import me.didit.sdk.models.session.QuestionType
import me.didit.sdk.models.session.QuestionnaireAnswerValue
import me.didit.sdk.models.session.QuestionnaireQuestion
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager
import java.util.Locale

/** Unified question renderer. Dispatches to the appropriate input component. */
@Composable
fun QuestionView(
    question: QuestionnaireQuestion,
    coordinator: QuestionnaireCoordinator,
    errorMessage: String? = null
) {
    // collectAsState subscribes this composable to the coordinator's answers, so an updateAnswer
    // call that changes them recomposes it. A uuid with no entry yields Empty, which each cast
    // below turns into that branch's default.
    val answer = coordinator.answers.collectAsState().value[question.uuid] ?: QuestionnaireAnswerValue.Empty
    // The required flag is read again on each recomposition. It drives the red asterisk and is
    // also handed to the consent input.
    val required = coordinator.isQuestionRequired(question)
    // hasError reaches only the text field, text area and number input. Every other type shows its
    // error only through the text at the bottom.
    val hasError = !errorMessage.isNullOrEmpty()

    // Paragraphs get 2.dp of vertical padding, so consecutive read-only text sits close together.
    // All other types use spacingMD.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                vertical = if (question.type == QuestionType.PARAGRAPH) 2.dp else DiditDimensions.spacingMD
            )
    ) {
        // Label (uppercase, above the input)
        if (shouldShowLabel(question.type)) {
            Text(
                text = buildAnnotatedString {
                    // Uppercasing uses the device's default locale, so on locales with special
                    // case rules the same title can render with different letters.
                    append(question.title.uppercase(Locale.getDefault()))
                    // The asterisk is a separate styled span, so only it turns red while the title
                    // keeps ThemeManager.surface1.
                    if (required) {
                        withStyle(SpanStyle(color = Color(0xFFEF4444))) {
                            append(" *")
                        }
                    }
                },
                style = DiditTypography.caption,
                color = ThemeManager.surface1,
                modifier = Modifier.padding(start = 8.dp)
            )
            Spacer(Modifier.height(DiditDimensions.spacingSM))
        }

        // Input
        when (question.type) {
            // Short text and email share one text field and both store Text answers. The question
            // itself is passed along, so the field has access to its type.
            QuestionType.SHORT_TEXT, QuestionType.EMAIL -> {
                // A stored answer of any other variant shows an empty field instead of failing the
                // cast.
                val value = (answer as? QuestionnaireAnswerValue.Text)?.value ?: ""
                QuestionnaireTextField(
                    question = question,
                    text = value,
                    onTextChange = { coordinator.updateAnswer(question.uuid, QuestionnaireAnswerValue.Text(it)) },
                    isError = hasError
                )
            }
            QuestionType.LONG_TEXT -> {
                val value = (answer as? QuestionnaireAnswerValue.Text)?.value ?: ""
                QuestionnaireTextArea(
                    question = question,
                    text = value,
                    onTextChange = { coordinator.updateAnswer(question.uuid, QuestionnaireAnswerValue.Text(it)) },
                    isError = hasError
                )
            }
            QuestionType.PARAGRAPH -> {
                // Paragraph is read-only text
                Text(
                    text = question.title,
                    style = DiditTypography.body,
                    color = ThemeManager.secondary,
                    modifier = Modifier.fillMaxWidth()
                )
            }
            QuestionType.NUMBER -> {
                // numValue stays null when nothing numeric is stored, so the input can show an
                // empty field rather than a zero.
                val numValue = (answer as? QuestionnaireAnswerValue.Number)?.value
                QuestionnaireNumberInput(
                    question = question,
                    value = numValue,
                    onValueChange = {
                        if (it != null) {
                            coordinator.updateAnswer(question.uuid, QuestionnaireAnswerValue.Number(it))
                        } else {
                            // A null from the input means the field was cleared. It is stored as
                            // Empty rather than a Number, so the question holds no numeric answer.
                            coordinator.updateAnswer(question.uuid, QuestionnaireAnswerValue.Empty)
                        }
                    },
                    isError = hasError
                )
            }
            // The selected option and the optional extra text live in one SingleChoice value, so
            // each callback rebuilds it and copies the other half from the current answer. A new
            // selection keeps the existing extraText. Editing the text keeps the selection, or ""
            // if none is chosen. Clearing the text stores null.
            QuestionType.SINGLE_CHOICE -> {
                val singleAnswer = answer as? QuestionnaireAnswerValue.SingleChoice
                QuestionnaireSingleChoice(
                    question = question,
                    selectedValue = singleAnswer?.value ?: "",
                    additionalText = singleAnswer?.extraText ?: "",
                    onValueChange = {
                        coordinator.updateAnswer(question.uuid, QuestionnaireAnswerValue.SingleChoice(value = it, extraText = singleAnswer?.extraText))
                    },
                    onAdditionalTextChange = {
                        coordinator.updateAnswer(question.uuid, QuestionnaireAnswerValue.SingleChoice(value = singleAnswer?.value ?: "", extraText = it.ifEmpty { null }))
                    }
                )
            }
            // This follows the same pairing as single choice, but with a list of values. The
            // callback receives the input's full new list and stores it as a whole.
            QuestionType.MULTIPLE_CHOICE -> {
                val multiAnswer = answer as? QuestionnaireAnswerValue.MultipleChoice
                QuestionnaireMultipleChoice(
                    question = question,
                    selectedValues = multiAnswer?.values ?: emptyList(),
                    additionalText = multiAnswer?.extraText ?: "",
                    onValuesChange = {
                        coordinator.updateAnswer(question.uuid, QuestionnaireAnswerValue.MultipleChoice(values = it, extraText = multiAnswer?.extraText))
                    },
                    onAdditionalTextChange = {
                        coordinator.updateAnswer(question.uuid, QuestionnaireAnswerValue.MultipleChoice(values = multiAnswer?.values ?: emptyList(), extraText = it.ifEmpty { null }))
                    }
                )
            }
            // Dropdown stores the same SingleChoice variant as single choice, with identical
            // handling of the extra text.
            QuestionType.DROPDOWN -> {
                val dropAnswer = answer as? QuestionnaireAnswerValue.SingleChoice
                QuestionnaireDropdown(
                    question = question,
                    selectedValue = dropAnswer?.value ?: "",
                    additionalText = dropAnswer?.extraText ?: "",
                    onValueChange = {
                        coordinator.updateAnswer(question.uuid, QuestionnaireAnswerValue.SingleChoice(value = it, extraText = dropAnswer?.extraText))
                    },
                    onAdditionalTextChange = {
                        coordinator.updateAnswer(question.uuid, QuestionnaireAnswerValue.SingleChoice(value = dropAnswer?.value ?: "", extraText = it.ifEmpty { null }))
                    }
                )
            }
            QuestionType.CONSENT -> {
                // An unanswered consent renders unchecked. Each toggle stores a BooleanValue, so
                // unchecking leaves false in the store rather than Empty.
                val boolAnswer = answer as? QuestionnaireAnswerValue.BooleanValue
                QuestionnaireConsent(
                    question = question,
                    isChecked = boolAnswer?.value ?: false,
                    isRequired = required,
                    onCheckedChange = { coordinator.updateAnswer(question.uuid, QuestionnaireAnswerValue.BooleanValue(it)) }
                )
            }
            QuestionType.PHONE -> {
                val phoneAnswer = answer as? QuestionnaireAnswerValue.Phone
                // With no stored phone, the input starts from a PhoneNumberData of "US", "1" and
                // an empty number. This default is only displayed; nothing is written until
                // onPhoneChange fires.
                QuestionnairePhoneInput(
                    question = question,
                    phone = phoneAnswer?.value ?: PhoneNumberData("US", "1", ""),
                    onPhoneChange = { coordinator.updateAnswer(question.uuid, QuestionnaireAnswerValue.Phone(it)) }
                )
            }
            // Date, time and country each store plain Text. The stored string is exactly whatever
            // their component emits, with no parsing here.
            QuestionType.DATE_PICKER -> {
                val textAnswer = answer as? QuestionnaireAnswerValue.Text
                QuestionnaireDatePicker(
                    question = question,
                    dateString = textAnswer?.value ?: "",
                    onDateChange = { coordinator.updateAnswer(question.uuid, QuestionnaireAnswerValue.Text(it)) }
                )
            }
            QuestionType.TIME -> {
                val textAnswer = answer as? QuestionnaireAnswerValue.Text
                QuestionnaireTimePicker(
                    question = question,
                    timeString = textAnswer?.value ?: "",
                    onTimeChange = { coordinator.updateAnswer(question.uuid, QuestionnaireAnswerValue.Text(it)) }
                )
            }
            QuestionType.COUNTRY -> {
                val textAnswer = answer as? QuestionnaireAnswerValue.Text
                QuestionnaireCountrySelect(
                    question = question,
                    value = textAnswer?.value ?: "",
                    onValueChange = { coordinator.updateAnswer(question.uuid, QuestionnaireAnswerValue.Text(it)) }
                )
            }
            QuestionType.ADDRESS -> {
                // With no stored address, AddressData.EMPTY is shown. Each change replaces the
                // whole Address answer with the component's new value.
                val addrAnswer = answer as? QuestionnaireAnswerValue.Address
                QuestionnaireAddressInput(
                    question = question,
                    address = addrAnswer?.value ?: AddressData.EMPTY,
                    onAddressChange = { coordinator.updateAnswer(question.uuid, QuestionnaireAnswerValue.Address(it)) }
                )
            }
            // Images and file uploads share one component and one Files answer. Every change
            // stores the complete list the component reports.
            QuestionType.IMAGE, QuestionType.FILE_UPLOAD -> {
                val fileAnswer = answer as? QuestionnaireAnswerValue.Files
                QuestionnaireFileUpload(
                    question = question,
                    files = fileAnswer?.value ?: emptyList(),
                    onFilesChange = { coordinator.updateAnswer(question.uuid, QuestionnaireAnswerValue.Files(it)) }
                )
            }
            // Separators and headings only display. They never call updateAnswer, so they never
            // gain an answer in the store.
            QuestionType.SEPARATOR -> {
                QuestionnaireSeparator()
            }
            // Any type not matched in this when renders no input, though it still gets a label if
            // shouldShowLabel allows it.
            QuestionType.HEADING, QuestionType.SECTION_HEADER -> {
                QuestionnaireHeading(question = question)
            }
            // Other question types render no input.
            else -> {}
        }

        // Validation error
        if (errorMessage != null && errorMessage.isNotEmpty()) {
            // The error shows whenever the message is non-empty, independent of which inputs
            // received hasError. It uses the same red as the asterisk.
            Text(
                text = errorMessage,
                fontSize = 12.sp,
                color = Color(0xFFEF4444),
                modifier = Modifier.padding(start = 8.dp, top = 4.dp)
            )
        }
    }
}

// The label is hidden for these question types.
private fun shouldShowLabel(type: QuestionType): Boolean =
    when (type) {
        // Types listed here get neither the uppercase title nor the required asterisk. Paragraph
        // already shows its title as body text, and the heading component receives the whole
        // question. Any type not listed, including those that render no input, gets the label.
        QuestionType.PARAGRAPH, QuestionType.CONSENT, QuestionType.SECTION_HEADER, QuestionType.SEPARATOR, QuestionType.HEADING -> false
        else -> true
    }
