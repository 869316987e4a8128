/*
 * Shows a full-height bottom sheet where the user filters a country list by typing and taps a row
 * to pick a country. CountrySelectionModal keeps the search text as local state and derives the
 * displayed list from it. It then shows one of three bodies: a no-countries message, an
 * empty-search message, or the list. While the search is empty, the list can pin a preselected
 * country above a divider, and that country is removed from the regular rows so it appears once.
 * Tapping any row reports the country and then dismisses the sheet, and the list fades its bottom
 * edge until its last item is visible.
 */
package me.didit.sdk.features.document.components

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
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import me.didit.sdk.R
import me.didit.sdk.models.Country
import me.didit.sdk.ui.components.RemoteFlagView
import me.didit.sdk.ui.components.SdkBottomSheet
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * Country Selection Modal Component
 *
 * Displays a bottom sheet with a searchable list of countries.
 */

@Composable
fun CountrySelectionModal(
    countries: List<Country>,
    selectedCountry: Country?,
    preselectedCountry: Country? = null,
    onCountrySelected: (Country) -> Unit,
    onDismiss: () -> Unit
) {
    // The search text lives only in this composition, so it starts empty each time the modal
    // enters composition.
    var searchText by remember { mutableStateOf("") }

    // Filter countries based on search
    val displayedCountries by remember(searchText, countries, preselectedCountry) {
        // The remember keys cover every input the block reads, so the list is rebuilt whenever the
        // search text, the source list or the preselected country changes.
        derivedStateOf {
            // Only a truly empty query shows the full source list; any other text, including text
            // made only of spaces, goes to Country.search.
            val filtered = if (searchText.isEmpty()) {
                countries
            } else {
                Country.search(searchText, countries)
            }

            // Only remove preselected from list when not searching
            if (searchText.isEmpty() && preselectedCountry != null) {
                // Matching is by code, so the entry is dropped even when the preselected value is
                // a different instance with the same code. Example: a preselected country and a
                // source list of 200 entries that includes it give 199 regular rows plus the
                // pinned row.
                filtered.filter { it.code != preselectedCountry.code }
            } else {
                filtered
            }
        }
    }

    SdkBottomSheet(
        onDismiss = onDismiss,
        containerColor = ThemeManager.background,
        heightFraction = 1f  // Full height
    ) {
        // imePadding insets the column by the on-screen keyboard's height, so while the user
        // types, the list shrinks instead of sliding under the keyboard.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .imePadding()
        ) {
            // Header
            ModalHeader(
                onDismiss = onDismiss
            )

            // Search Field
            SearchField(
                text = searchText,
                onTextChange = { searchText = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 32.dp)
                    .padding(bottom = 8.dp)
            )

            // Country List
            if (countries.isEmpty()) {
                // This case is checked first, so an empty source list shows the missing-data
                // message rather than anything about the query.
                NoCountriesView(
                    modifier = Modifier.weight(1f)
                )
            } else if (displayedCountries.isEmpty() && (preselectedCountry == null || searchText.isNotEmpty())) {
                // An empty result is not enough for this message. When the query is empty and a
                // country is preselected, that country is still shown pinned. Example: a source
                // list holding only the preselected country and an empty query give an empty
                // displayed list, but the sheet shows a list with just the pinned row instead of
                // this message.
                EmptySearchView(
                    modifier = Modifier.weight(1f)
                )
            } else {
                // The pinned row is passed only while the query is empty; during a search the
                // preselected country can appear as an ordinary match. Selecting a row calls the
                // caller's callback first and then dismisses, so the choice is reported before the
                // sheet closes.
                CountryList(
                    countries = displayedCountries,
                    selectedCountry = selectedCountry,
                    preselectedCountry = if (searchText.isEmpty()) preselectedCountry else null,
                    onCountrySelected = {
                        onCountrySelected(it)
                        onDismiss()
                    },
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = 32.dp)
                )
            }
        }
    }
}

/**
 * Builds the drag handle and the title row. The close button's pill dismisses the sheet through
 * the same onDismiss the caller passed to the modal.
 */
@Composable
private fun ModalHeader(
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
    ) {
        // Drag handle
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp, bottom = 4.dp),
            contentAlignment = Alignment.Center
        ) {
            // A corner percentage of 50 rounds the 5 dp tall bar into a pill.
            Box(
                modifier = Modifier
                    .size(width = 36.dp, height = 5.dp)
                    .clip(RoundedCornerShape(50))
                    .background(Color(0xFFCFCFCF))
            )
        }

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 20.dp, top = 4.dp, end = 20.dp, bottom = 24.dp)
        ) {
            // Close button - left side with pill background
            Box(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .size(32.dp)
                    .clip(RoundedCornerShape(50))
                    .background(ThemeManager.surface2)
                    .clickable { onDismiss() },
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = stringResource(R.string.common_close),
                    modifier = Modifier.size(16.dp),
                    tint = ThemeManager.pillText
                )
            }

            // Title - Centered
            Text(
                text = stringResource(R.string.document_select_country),
                modifier = Modifier.align(Alignment.Center),
                color = ThemeManager.primary,
                style = DiditTypography.headline
            )

            // Balances the close button so the title stays centered
            Spacer(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .size(32.dp)
            )
        }
    }
}

/**
 * Builds a single-line BasicTextField whose whole look comes from decorationBox. The field holds
 * no state and shows whatever text the caller passes, so every edit goes through onTextChange.
 */
@Composable
private fun SearchField(
    text: String,
    onTextChange: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // One shape is reused for clip, background and border, so all three share the same panel
    // radius.
    val shape = RoundedCornerShape(ThemeManager.radiusPanel)

    BasicTextField(
        value = text,
        onValueChange = onTextChange,
        modifier = modifier,
        textStyle = TextStyle(color = ThemeManager.pillText).merge(DiditTypography.body),
        singleLine = true,
        cursorBrush = SolidColor(ThemeManager.panel),
        decorationBox = { innerTextField ->
            // Surface2 background with 2dp stroke border
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(shape)
                    .background(ThemeManager.surface2, shape)
                    .border(
                        width = 2.dp,
                        color = ThemeManager.surface2,
                        shape = shape
                    )
                    .padding(horizontal = 4.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Search icon
                Box(
                    modifier = Modifier
                        .size(36.dp),  // Larger than icon to create padding around
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = Icons.Default.Search,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = ThemeManager.placeholder
                    )
                }

                // Placeholder text
                Box(modifier = Modifier.weight(1f)) {
                    // The placeholder and the inner text field share one Box, so the placeholder
                    // sits under the caret and disappears as soon as any character is typed.
                    if (text.isEmpty()) {
                        Text(
                            text = stringResource(R.string.country_search_placeholder),
                            color = ThemeManager.placeholder,
                            style = DiditTypography.body
                        )
                    }
                    // innerTextField must be called exactly once inside decorationBox, because it
                    // is the actual editable text.
                    innerTextField()
                }

                // Clear button
                if (text.isNotEmpty()) {
                    // Clearing sends an empty string through the same callback, which returns the
                    // modal to the unfiltered list with the pinned country.
                    IconButton(
                        onClick = { onTextChange("") },
                        modifier = Modifier.size(24.dp)
                    ) {
                        Icon(
                            imageVector = Icons.Default.Clear,
                            contentDescription = "Clear",
                            tint = ThemeManager.placeholder,
                            modifier = Modifier.size(16.dp)
                        )
                    }
                }
            }
        }
    )
}

/**
 * Shows the optional pinned country block and then one row per country, inside a LazyColumn whose
 * bottom fades while more items lie below.
 */
@Composable
private fun CountryList(
    countries: List<Country>,
    selectedCountry: Country?,
    preselectedCountry: Country?,
    onCountrySelected: (Country) -> Unit,
    modifier: Modifier = Modifier
) {
    val listState = rememberLazyListState()
    // derivedStateOf reads the list's layout info, which is snapshot state, so the flag updates on
    // scroll without remember keys, and recomposition happens only when the boolean flips.
    val isAtBottom by remember {
        derivedStateOf {
            val lastVisibleItem = listState.layoutInfo.visibleItemsInfo.lastOrNull()
            val totalItems = listState.layoutInfo.totalItemsCount

            // Example: 50 countries plus the three pinned items give a totalItemsCount of 53, so
            // the flag turns true once the item at index 52 is among the visible items.
            lastVisibleItem?.index == totalItems - 1
        }
    }

    Box(modifier = modifier) {
        // fadeHeight is in pixels, not dp, because the modifier compares it directly with the
        // drawn size.
        LazyColumn(
            state = listState,
            modifier = Modifier
                .fillMaxSize()
                .bottomFadingEdge(
                    fadeHeight = 40f,
                    isVisible = !isAtBottom
                ),
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            // Preselected country
            if (preselectedCountry != null) {
                item(key = "preselected_header") {
                    // Empty header - just for spacing before the item
                }
                // The prefixed keys keep the pinned items apart from the regular rows, which are
                // keyed by the bare country code, since LazyColumn needs every key to be unique.
                item(key = "preselected_${preselectedCountry.code}") {
                    CountryListItem(
                        country = preselectedCountry,
                        onClick = { onCountrySelected(preselectedCountry) }
                    )
                }
                item(key = "preselected_divider") {
                    HorizontalDivider(
                        modifier = Modifier.padding(vertical = 8.dp),
                        color = ThemeManager.primary
                    )
                }
            }

            // Regular countries
            items(
                items = countries,
                key = { it.code }
            ) { country ->
                CountryListItem(
                    country = country,
                    onClick = { onCountrySelected(country) }
                )
            }
        }
    }
}

/**
 * Tapping anywhere on the padded row selects it. clip comes before clickable, so the ripple keeps
 * the 8 dp rounded corners.
 */
@Composable
private fun CountryListItem(
    country: Country,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .padding(vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(9.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Flag Image
        RemoteFlagView(
            countryCode = country.alpha2Code.lowercase(),
            size = 20.dp
        )

        // Country Name
        Text(
            text = country.name,
            modifier = Modifier.weight(1f),
            color = ThemeManager.secondary,
            style = DiditTypography.body
        )
    }
}

/**
 * Reached only when a non-empty query matches nothing in a non-empty source list. The view fills
 * the weighted space and centers its content.
 */
@Composable
private fun EmptySearchView(
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null,
            modifier = Modifier.size(48.dp),
            tint = ThemeManager.surface1
        )

        Spacer(modifier = Modifier.height(DiditDimensions.spacingMD))

        Text(
            text = stringResource(R.string.country_no_results),
            color = ThemeManager.primary,
            style = DiditTypography.headline
        )

        Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))

        Text(
            text = stringResource(R.string.country_try_different_search),
            color = ThemeManager.secondary,
            style = DiditTypography.body
        )
    }
}

/**
 * Fills the weighted space below the search field with one centered message.
 */
@Composable
private fun NoCountriesView(
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Text(
            text = stringResource(R.string.document_no_countries),
            color = ThemeManager.secondary,
            style = DiditTypography.body
        )
    }
}

// Fades out the bottom of the content over fadeHeight pixels while isVisible is true
private fun Modifier.bottomFadingEdge(
    fadeHeight: Float,
    isVisible: Boolean
): Modifier = this
    .graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen)
    .drawWithContent {
        // The content is drawn first. The gradient is then drawn with DstIn, which keeps each
        // content pixel only as far as the gradient is opaque, so the bottom strip turns
        // transparent. The Offscreen layer makes the blend act on this list alone rather than on
        // the sheet behind it.
        drawContent()
        if (isVisible) {
            // Example: for a list 800 px tall with fadeHeight 40, the middle stop is at 0.95, so
            // rows stay fully opaque down to 760 px and fade out completely by 800 px.
            drawRect(
                brush = Brush.verticalGradient(
                    0f to Color.White,
                    1f - fadeHeight / size.height to Color.White,
                    1f to Color.Transparent
                ),
                blendMode = BlendMode.DstIn
            )
        }
    }
