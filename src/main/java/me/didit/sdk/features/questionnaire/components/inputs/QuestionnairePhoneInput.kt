/*
 * Renders a phone-number question as a country trigger beside a number field, with a searchable
 * country popup that opens under both. The phone value belongs to the caller: every edit goes out
 * through onPhoneChange as a copy of the current PhoneNumberData. The only local state is whether
 * the popup is open and the measured size of the input row. The row's size sets where the popup
 * sits and how wide it is. Picking a country sets both the country code and the calling code, then
 * closes the popup.
 */
package me.didit.sdk.features.questionnaire.components.inputs

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import me.didit.sdk.R
import me.didit.sdk.core.utils.CountryUtils
import me.didit.sdk.models.session.PhoneNumberData
import me.didit.sdk.models.session.QuestionnaireQuestion
import me.didit.sdk.ui.components.RemoteFlagView
import me.didit.sdk.ui.theme.ThemeManager
import java.util.Locale

// --- Helpers ---
private val FieldButtonRadius: RoundedCornerShape
    @Composable get() = RoundedCornerShape(ThemeManager.radiusButton)

private val TriggerLabelStyle: TextStyle
    @Composable get() = TextStyle(
        color = ThemeManager.pillText,
        fontSize = 17.sp,
        fontWeight = FontWeight.Normal,
        lineHeight = 24.sp
    )

/**
 * Has no color, so each user copies it with the theme color it needs.
 */
private val FieldTextStyle = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Normal, lineHeight = 20.sp)

// --- Country Picker Dropdown (filterable) ---

@Composable
private fun PhoneCountryDropdown(
    width: Dp,
    selectedAlpha2: String,
    onSelect: (String) -> Unit
) {
    // This state lives inside the Popup content, which leaves composition when the popup closes,
    // so the query starts empty each time the picker opens.
    var searchText by remember { mutableStateOf("") }

    val fieldButtonRadius = FieldButtonRadius

    // Built once for each time the dropdown enters composition. Countries with no calling code are
    // dropped, and sorting by the label orders them by name. For example, a code that maps to
    // calling code "33" gets the label "<name> (+33)".
    val allCountries = remember {
        Locale.getISOCountries()
            .mapNotNull { alpha2 ->
                val callingCode = CountryUtils.alpha2ToCallingCode(alpha2) ?: return@mapNotNull null
                val name = CountryUtils.getCountryName(alpha2)
                PhoneCountryOption(alpha2, callingCode, "$name (+$callingCode)")
            }
            .sortedBy { it.dropdownLabel }
    }

    // The match is a case-insensitive substring test on the whole label, so typing "33" or "+33"
    // also finds countries by calling code. An empty query returns the full list without
    // filtering.
    val filtered = remember(searchText, allCountries) {
        if (searchText.isEmpty()) allCountries
        else allCountries.filter { it.dropdownLabel.contains(searchText, ignoreCase = true) }
    }

    // The height is capped at 250dp, and the list below takes whatever space the search row
    // leaves, so long lists scroll inside that cap.
    Box(
        modifier = Modifier
            .width(width)
            .heightIn(max = 250.dp)
            .shadow(6.dp, fieldButtonRadius)
            .clip(fieldButtonRadius)
            .background(ThemeManager.surface2)
            .border(1.dp, ThemeManager.surface2, fieldButtonRadius)
            .padding(8.dp)
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            // Search bar
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp, end = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(
                    modifier = Modifier
                        .size(36.dp)
                        .padding(start = 8.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        Icons.Default.Search,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = ThemeManager.surface1
                    )
                }
                BasicTextField(
                    value = searchText,
                    onValueChange = { searchText = it },
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = 8.dp),
                    textStyle = FieldTextStyle.copy(color = ThemeManager.pillText),
                    singleLine = true,
                    cursorBrush = SolidColor(ThemeManager.button1),
                    decorationBox = { innerTextField ->
                        Box {
                            // The hint is drawn in the same Box behind the inner field, and only
                            // while the query is empty.
                            if (searchText.isEmpty()) {
                                Text(
                                    stringResource(R.string.common_search),
                                    style = FieldTextStyle.copy(color = ThemeManager.placeholder)
                                )
                            }
                            innerTextField()
                        }
                    }
                )
            }

            Spacer(modifier = Modifier.height(4.dp))

            // Filtered list
            LazyColumn(modifier = Modifier.fillMaxWidth().weight(1f)) {
                // Keys must be unique within the LazyColumn. Joining the code with the calling
                // code keeps them distinct as long as the country codes are distinct. A row is
                // highlighted only when its code equals the stored countryCode, so an empty stored
                // code highlights nothing.
                items(filtered, key = { it.code + it.callingCode }) { option ->
                    PhoneCountryListItem(
                        option = option,
                        isSelected = option.code == selectedAlpha2,
                        onClick = { onSelect(option.code) }
                    )
                }
            }
        }
    }
}

// --- Country list row (flag + label, highlighted when selected) ---

@Composable
private fun PhoneCountryListItem(
    option: PhoneCountryOption,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    // Because background and clickable come before padding, the tint and the tap area both cover
    // the padded row.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                if (isSelected) ThemeManager.pillText.copy(alpha = 0.06f) else Color.Transparent
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The flag is keyed by the alpha-2 code, the same value that is passed to onSelect.
        RemoteFlagView(option.code, 20.dp)
        Text(
            text = option.dropdownLabel,
            modifier = Modifier.weight(1f),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = FieldTextStyle.copy(color = ThemeManager.pillText)
        )
    }
}

// --- Country Trigger (flag + +1 + chevron) ---

@Composable
private fun PhoneCountryTrigger(
    phone: PhoneNumberData,
    isOpen: Boolean,
    onClick: () -> Unit
) {
    val fieldButtonRadius = FieldButtonRadius
    // The border is transparent while closed, so it only shows up while the picker is open.
    val borderColor = if (isOpen) ThemeManager.surface2 else Color.Transparent

    // Animates the chevron between 0 and -180 degrees, so it points up while the popup is open.
    val rotation by animateFloatAsState(
        targetValue = if (isOpen) -180f else 0f,
        label = "phone_chevron_rotate"
    )

    Row(
        modifier = Modifier
            .height(48.dp)
            .clip(fieldButtonRadius)
            .background(ThemeManager.surface2)
            .border(1.dp, borderColor, fieldButtonRadius)
            .clickable(onClick = onClick)
            .padding(start = 16.dp, top = 8.dp, end = 8.dp, bottom = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The "US" and "1" fallbacks only affect what is shown. The phone value keeps its
            // empty codes until the user picks a country.
            RemoteFlagView(phone.countryCode.ifEmpty { "US" }, 20.dp)
            Text(
                text = "+${phone.callingCode.ifEmpty { "1" }}",
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = TriggerLabelStyle
            )
        }
        Icon(
            Icons.Default.KeyboardArrowDown,
            contentDescription = null,
            modifier = Modifier
                .size(16.dp)
                .rotate(rotation),
            tint = ThemeManager.pillText
        )
    }
}

// --- Clean Phone Input (no visible border) ---

@Composable
private fun PhoneNumberField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier
) {
    val fieldButtonRadius = FieldButtonRadius
    val textStyle = FieldTextStyle.copy(color = ThemeManager.pillText)
    // The border uses the same color as the background, so it is drawn but does not stand out.
    val borderColor = ThemeManager.surface2

    Box(
        modifier = modifier
            .height(48.dp)
            .clip(fieldButtonRadius)
            .background(ThemeManager.surface2)
            .border(2.dp, borderColor, fieldButtonRadius)
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.CenterStart
    ) {
        // KeyboardType.Phone only chooses the soft keyboard. Nothing filters the text, so any
        // characters reach onValueChange unchanged.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            textStyle = textStyle,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            singleLine = true,
            cursorBrush = SolidColor(ThemeManager.pillText),
            decorationBox = { innerTextField ->
                Box {
                    // The placeholder sits under the inner field and disappears as soon as any
                    // character is entered.
                    if (value.isEmpty()) {
                        Text(
                            text = placeholder,
                            style = textStyle.copy(color = ThemeManager.placeholder)
                        )
                    }
                    innerTextField()
                }
            }
        )
    }
}

// --- Main Phone Input Composable ---

@Composable
fun QuestionnairePhoneInput(
    question: QuestionnaireQuestion,
    phone: PhoneNumberData,
    onPhoneChange: (PhoneNumberData) -> Unit,
) {
    // Toggled by the trigger, and reset to false when a country is picked or the popup is
    // dismissed.
    var showDropdown by remember { mutableStateOf(false) }
    // Stays at zero until the first layout pass reports the row's size through onSizeChanged.
    var rowSize by remember { mutableStateOf(IntSize.Zero) }
    val density = LocalDensity.current

    Box(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .onSizeChanged { rowSize = it },
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            PhoneCountryTrigger(
                phone = phone,
                isOpen = showDropdown,
                onClick = { showDropdown = !showDropdown }
            )

            // Only the number is replaced. The country and calling codes carry over from the
            // current value.
            PhoneNumberField(
                value = phone.number,
                onValueChange = { onPhoneChange(phone.copy(number = it)) },
                placeholder = question.placeholder?.takeIf { it.isNotEmpty() } ?: stringResource(R.string.phone_placeholder),
                modifier = Modifier.weight(1f)
            )
        }

        // The popup waits until the row has been measured, because its width and offset come from
        // rowSize.
        if (showDropdown && rowSize.width > 0) {
            // Open the picker just below the input row
            val offsetY = rowSize.height + with(density) { 8.dp.roundToPx() }
            // The popup is focusable, so the search field can take focus and bring up the
            // keyboard. Back presses and outside taps go through onDismissRequest, which closes
            // it.
            Popup(
                alignment = Alignment.TopStart,
                offset = IntOffset(0, offsetY),
                onDismissRequest = { showDropdown = false },
                properties = PopupProperties(
                    focusable = true,
                    dismissOnBackPress = true,
                    dismissOnClickOutside = true
                )
            ) {
                // Converts the measured pixel width back to dp so the dropdown matches the row's
                // width. For example, 1080 px at density 3 becomes 360dp.
                PhoneCountryDropdown(
                    width = with(density) { rowSize.width.toDp() },
                    selectedAlpha2 = phone.countryCode,
                    onSelect = { alpha2 ->
                        val callingCode = CountryUtils.alpha2ToCallingCode(alpha2) ?: "1"
                        onPhoneChange(phone.copy(countryCode = alpha2, callingCode = callingCode))
                        showDropdown = false
                    }
                )
            }
        }
    }
}
