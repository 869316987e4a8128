/*
 * Shows a controlled address form in which every edit goes upward and none is held locally: each
 * field reports a change by handing onAddressChange a copy of the current AddressData with only
 * its own property replaced. Street and extra street info fill the full width, while city/state
 * and postal code/country share rows split evenly. Country comes from QuestionnaireCountrySelect,
 * which gets the question, and every other field goes through the private AddressField helper so
 * all text inputs look the same.
 */
package me.didit.sdk.features.questionnaire.components.inputs

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType

import me.didit.sdk.R
import me.didit.sdk.models.session.AddressData
import me.didit.sdk.models.session.QuestionnaireQuestion
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * The caller owns the state and must pass the copy it receives back in as address; otherwise the
 * edited field keeps showing its previous text on recomposition.
 */
@Composable
fun QuestionnaireAddressInput(
    question: QuestionnaireQuestion,
    address: AddressData,
    onAddressChange: (AddressData) -> Unit,
) {

    Column(modifier = Modifier.fillMaxWidth()) {
        // Each callback copies the address from this composition, so other fields keep their
        // current values and only street is replaced.
        AddressField(
            value = address.street,
            onValueChange = { onAddressChange(address.copy(street = it)) },
            placeholder = stringResource(R.string.questionnaire_address_street),
        )

        Spacer(modifier = Modifier.height(DiditDimensions.spacingMD))

        AddressField(
            value = address.streetExtraInfo,
            onValueChange = { onAddressChange(address.copy(streetExtraInfo = it)) },
            placeholder = stringResource(R.string.questionnaire_address_street_extra),
        )

        Spacer(modifier = Modifier.height(DiditDimensions.spacingMD))

        // City + State row
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top
        ) {
            // Both columns have weight 1f, so they split the width that the fixed spacer leaves
            // equally; a 360 dp row with a 16 dp spacer gives each column 172 dp.
            Column(modifier = Modifier.weight(1f)) {
                AddressField(
                    value = address.city,
                    onValueChange = { onAddressChange(address.copy(city = it)) },
                    placeholder = stringResource(R.string.questionnaire_address_city),
                )
            }
            // A width spacer between weighted columns sets the horizontal gap, and the height
            // spacers between rows use the same dimension.
            Spacer(modifier = Modifier.width(DiditDimensions.spacingMD))
            Column(modifier = Modifier.weight(1f)) {
                AddressField(
                    value = address.state,
                    onValueChange = { onAddressChange(address.copy(state = it)) },
                    placeholder = stringResource(R.string.questionnaire_address_state),
                )
            }
        }

        Spacer(modifier = Modifier.height(DiditDimensions.spacingMD))

        // Postal code + Country row
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top
        ) {
            Column(modifier = Modifier.weight(1f)) {
                // Passing KeyboardType.Text, the same as the default, keeps letters on the
                // keyboard for postal codes that mix letters and digits.
                AddressField(
                    value = address.postalCode,
                    onValueChange = { onAddressChange(address.copy(postalCode = it)) },
                    placeholder = stringResource(R.string.questionnaire_address_postal_code),
                    keyboardType = KeyboardType.Text,
                )
            }
            Spacer(modifier = Modifier.width(DiditDimensions.spacingMD))
            // Country dropdown in column
            Column(modifier = Modifier.weight(1f)) {
                // The country select also gets the question, which the text fields never use, and
                // its result is written into the country property like the other fields.
                QuestionnaireCountrySelect(
                    question = question,
                    value = address.country,
                    onValueChange = { onAddressChange(address.copy(country = it)) },
                )
            }
        }
    }
}

/**
 * Wraps OutlinedTextField with fixed single-line styling, and the modifier is combined with
 * fillMaxWidth so the field always spans its parent column.
 */
@Composable
private fun AddressField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier,
    keyboardType: KeyboardType = KeyboardType.Text,
) {
    // The border colors equal the container color in both focus states, so the outline blends into
    // the fill and the cursor color is the only themed hint of focus.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        textStyle = DiditTypography.body.copy(color = ThemeManager.pillText),
        placeholder = {
            Text(text = placeholder, style = DiditTypography.body, color = ThemeManager.placeholder)
        },
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        singleLine = true,
        shape = RoundedCornerShape(ThemeManager.radiusButton),
        colors = OutlinedTextFieldDefaults.colors(
            focusedBorderColor = ThemeManager.surface2,
            unfocusedBorderColor = ThemeManager.surface2,
            cursorColor = ThemeManager.pillText,
            focusedContainerColor = ThemeManager.surface2,
            unfocusedContainerColor = ThemeManager.surface2,
        ),
    )
}
